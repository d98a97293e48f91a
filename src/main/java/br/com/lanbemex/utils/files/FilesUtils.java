package br.com.lanbemex.utils.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utilitários de arquivos.
 */
public class FilesUtils {

	/**
	 * Copia o conteúdo do recurso para o arquivo.
	 */
	public void copyFile(final URL origem, final File destino) throws IOException {
		try (InputStream in = origem.openStream()) {
			Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

}
