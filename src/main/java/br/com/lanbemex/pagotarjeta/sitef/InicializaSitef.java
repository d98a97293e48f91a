/*
 * Runs when the login CDI event fires and makes sure the "configuracoes" folder under the
 * application home holds two subfolders, "w2i" and "Dll". Each expected file missing from them is
 * copied from the classpath folder of the same name, and files already there are left untouched.
 * If this run copied at least one Dll file, dll.bat.txt is then rewritten with the two path
 * placeholders filled in. Any failure is logged and shown to the user as one generic error alert,
 * so login itself is never interrupted.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.utils.files.FilesUtils;
import br.com.lanbemex.utils.files.SystemFileUtils;
import br.com.lanbemex.view.LoginEfetuado;
import br.com.lanbemex.view.WindowAlertMessage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.rapidpm.commons.cdi.logger.CDILogger;

/**
 * Classe que copia as dll`s para a pasta da home do aplicativo.
 */
public class InicializaSitef {

  @Inject
  private FilesUtils filesUtils;

  @Inject
  private WindowAlertMessage windowAlertMessage;
  
  @Inject
  @CDILogger
  private Logger log;
  
  @Inject
  private SystemFileUtils systemFileUtils;
  
  /**
   * Inicializa as dlls relacionadas ao sitef.
   * 
   * @param conectado
   *          param que indica que o login foi efetuado.
   */
  public void inicializaSitef(@Observes @LoginEfetuado Boolean conectado) {
    // The event's Boolean value is never read, so the copy runs every time the event fires.
    // Catching Exception also covers runtime failures, such as a resource that is absent from the
    // classpath.
    try {
      
      verificaArquivos();
      
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      windowAlertMessage.showMessageError("Erro ao gerar arquivos!");
    }
  }

  /**
   * Verifica se os arquivos existem na pasta de configuracoes.
   * 
   * @throws IOException
   *           erro de leitura ou escrita.
   */
  private void verificaArquivos() throws IOException {
		final Path folderToCopy = Paths.get(systemFileUtils.getHomeApp(), "configuracoes");
		final List<String> listFilesW2i = Arrays.asList("MP2032.dll.txt", "mp2032.jar.txt", "MSCOMM32.OCX.txt",
				"SiUSBXp.dll.txt", "W2i_DriverImpressaoLib.dll.txt", "w2i.bat.txt",
				"Wrapper_W2i_DriverImpressaoLib.exe.txt");
		
		// createDirectories also creates "configuracoes" if it is absent, so the later
		// createDirectory calls find their parent already in place.
		Path folderToCopyW2i = folderToCopy.resolve("w2i");
		if(!Files.isDirectory(folderToCopyW2i)) {
			Files.createDirectories(folderToCopyW2i);
		}
		
		for (final String file : listFilesW2i) {
			final File fileArq = new File(folderToCopyW2i.toFile(), file);
			if (!fileArq.exists()) {
	
				// The resource path mirrors the target name, so a file named "x.txt" in the w2i
				// list must exist as "/w2i/x.txt" on the classpath.
				final URL resource = getClass().getResource("/w2i/" + file);
				filesUtils.copyFile(resource, fileArq);
			}
		}
		
    final List<String> listFiles = Arrays.asList("3.bmp.txt", "CliSiTef.ini.txt", //
        "CliSiTef32.dll.txt", "CliSiTef32I.dll.txt", "dll.bat.txt", //
        "jacob-1.15-M3-x64.dll.txt", "jacob-1.15-M3-x86.dll.txt", "jCliSiTefI.dll.txt", //
        "libseppemv.dll.txt", "PPINGW32.dll.txt");

    if (!Files.isDirectory(folderToCopy)) {
      Files.createDirectory(folderToCopy);
    }

    // Becomes true only if at least one Dll file was copied on this run. dll.bat.txt is rewritten only
    // then.
    boolean arquivosInexistentes = false;
    
    Path folderToCopyDll = folderToCopy.resolve("Dll");
    if (!Files.isDirectory(folderToCopyDll)) {
      Files.createDirectory(folderToCopyDll);
    }

    for (final String file : listFiles) {
      final File fileArq = new File(folderToCopyDll.toFile(), file);
      if (!fileArq.exists()) {
        // The flag is set before the copy, so a copy that throws still leaves it true. The rest of
        // the method is skipped in that case anyway, because the exception propagates.
        arquivosInexistentes = true;

        final URL resource = getClass().getResource("/Dll/" + file);
        filesUtils.copyFile(resource, fileArq);
      }

    }
    
    if (arquivosInexistentes) {
      
      final Path pathDllConfigSitef = folderToCopyDll.resolve("dll.bat.txt");
      // All lines are read into memory before the PrintWriter is opened, because opening it
      // truncates the file. In the reverse order, the placeholders would be lost.
      final List<String> textoArquivo = Files.readAllLines(pathDllConfigSitef);

      final PrintWriter outputDllConfig = new PrintWriter(pathDllConfigSitef.toFile());
      // Backslashes are hard-coded, so the output targets Windows paths. For example, with
      // java.home "C:\jre" the replacement text is "C:\jre\bin" wrapped in double quotes.
      final String pathJre = System.getProperty("java.home") + "\\bin";
      // This reads the "appHome" system property, not systemFileUtils.getHomeApp(). If that
      // property is unset, the text becomes "null\configuracoes\Dll".
      final String appHome = System.getProperty("appHome") + "\\configuracoes\\Dll";
      
      // The stream is parallel, but forEachOrdered still writes lines in their original order.
      // Each line has ${JRE_FOLDER} and ${appHome} replaced with the quoted paths, and lines
      // without them are written unchanged.
      textoArquivo.parallelStream()//
          .map(linha -> linha.contains("${JRE_FOLDER}") ? linha.replace("${JRE_FOLDER}", "\"" + pathJre + "\"") : linha)//
          .map(linha -> linha.contains("${appHome}") ? linha.replace("${appHome}", "\"" + appHome + "\"") : linha)//
          .forEachOrdered(outputDllConfig::println);

      outputDllConfig.close();
    }

  }
}
