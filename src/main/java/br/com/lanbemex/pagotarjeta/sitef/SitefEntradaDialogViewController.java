/*
 * Controller for the SiTef interactive dialog, which turns one MensagemInterativa into a single
 * input widget. initializeParameter shows the header and message texts and binds the caller's
 * property to valueSitefInterativo. It then picks a widget: an options list for the menu command,
 * Sim/Não radios for the yes/no command, a password field for the two supervisor/authorization
 * prompts, and a plain text field otherwise. valueSitefInterativo is re-bound to whichever widget
 * was built, so the caller's property follows the user's input live. A shared key handler maps
 * Enter to OK, F3 to exit, and digit or arrow keys to selection.
 */
package br.com.lanbemex.pagotarjeta.sitef;

import br.com.lanbemex.messages.MessageControl;
import br.com.lanbemex.pagotarjeta.sitef.pdv.ConstantesComandosSitef;
import br.com.lanbemex.pagotarjeta.sitef.pdv.MensagemInterativa;
import br.com.lanbemex.rjfx.model.HasCodeAndDescription;
import br.com.lanbemex.view.FXController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.inject.Inject;

public class SitefEntradaDialogViewController extends FXController {

  @FXML
  private Label lblMessage;

  @FXML
  private TextField txtParametro;

  @FXML
  private Button buttonSaida;

  @FXML
  private Button buttonOk;

  @FXML
  private GridPane gridPaneMessageSitef;

  @FXML
  private VBox vBoxValue;

  @FXML
  private VBox vboxMsg;

  @FXML
  private MenuBar menuBarOpcoes;
  
  @Inject
  private MessageControl messageControl;

  /**
   * This is the single source for the answer. The caller's property binds to it, and it in turn
   * binds to the current widget, so it is the one place to change what value the dialog returns.
   */
  private final StringProperty valueSitefInterativo = new SimpleStringProperty(this,
      "valueSitefInterativo");

  /**
   * These are matched by exact, case-sensitive equality against the message text. A prompt with
   * different wording or accents falls through to a plain TextField.
   */
  private final List<String> mensagemPwd = Arrays.asList("Forneca o codigo do supervisor",
      "Forneca o codigo de autorizacao");
  

  @Override
  protected void initializeFX(URL url, ResourceBundle resourceBundle) {
    initializeAtalhos();
  }

  @Override
  public Pane getRoot() {
    return gridPaneMessageSitef;
  }

  @Override
  protected Button getSairButton() {
    return buttonSaida;
  }

  public void initializeParameter(final MensagemInterativa mensagemInterativa,
      final StringProperty valueProperty) {

    // The label goes in at index 0, so the header sits above every other child of vboxMsg.
    if (mensagemInterativa.getTextoCabecalho() != null) {
      final Label lblMsgCabecalho = new Label(mensagemInterativa.getTextoCabecalho());
      vboxMsg.getChildren().add(0, lblMsgCabecalho);
    }

    // comando 21: o texto da mensagem traz as opcoes do menu
    if (mensagemInterativa.getTextoMensagem() != null
        && mensagemInterativa.getProximoComando().intValue() != ConstantesComandosSitef.APRESENTAR_MENU_OPCOES) {
      lblMessage.setText(mensagemInterativa.getTextoMensagem());
    }

    // The caller's property is bound before the widget exists. When valueSitefInterativo is later
    // re-bound, the caller sees the new widget's value through this chain without being bound
    // again.
    valueProperty.bind(valueSitefInterativo);

    criarEntrada(mensagemInterativa);
  }

  private void criarEntrada(final MensagemInterativa mensagemInterativa) {
    configurarComponent(mensagemInterativa);
  }

  private void configurarComponent(final MensagemInterativa mensagemInterativa) {
    // The checks are ordered. The command number wins over the message text, so a menu or yes/no
    // command never gets a password field even when the text matches mensagemPwd.
    if (mensagemInterativa.getProximoComando().intValue() == ConstantesComandosSitef.APRESENTAR_MENU_OPCOES) {
      createListView(mensagemInterativa);
    } else if (mensagemInterativa.getProximoComando().intValue() == ConstantesComandosSitef.OBTER_RESPOSTA_SIM_NAO) {
      createRadiosSimNao();
    } else if (mensagemInterativa.getTextoMensagem() != null
        && mensagemPwd.contains(mensagemInterativa.getTextoMensagem())) {
      createPasswordFieldInterativo();
    } else {
      createTextFieldInterativo();
    }
  }

  private void createListView(final MensagemInterativa mensagemInterativa) {
    final ListView<HasCodeAndDescription<String>> listView = new ListView<>(
        criaListaOpcoes(mensagemInterativa.getTextoMensagem()));

    valueSitefInterativo.unbind();
    // The answer is the selected option's code, not its description, and it is "" while nothing is
    // selected.
    valueSitefInterativo.bind(Bindings.createStringBinding(() -> {
      if (!listView.getSelectionModel().isEmpty()) {
        return listView.getSelectionModel().getSelectedItem().getCodigo();
      }
      return "";
    }, listView.getSelectionModel().selectedItemProperty()));

    listView.setOnKeyPressed(eventActionEvent);

    VBox.setVgrow(listView, Priority.ALWAYS);
    vBoxValue.getChildren().add(listView);

    vBoxValue.setPrefHeight(100);
  }

  private void createTextFieldInterativo() {
    final TextField txtTextoSitefInterativo = new TextField();
    txtTextoSitefInterativo.getStyleClass().add("entrada-interativa-text");
    txtTextoSitefInterativo.setOnKeyPressed(eventActionEvent);

    valueSitefInterativo.unbind();
    valueSitefInterativo.bind(txtTextoSitefInterativo.textProperty());

    vBoxValue.getChildren().add(txtTextoSitefInterativo);
  }

  private void createPasswordFieldInterativo() {
    final PasswordField txtTextoSitefInterativo = new PasswordField();
    txtTextoSitefInterativo.getStyleClass().add("entrada-interativa-text");
    txtTextoSitefInterativo.setOnKeyPressed(eventActionEvent);

    valueSitefInterativo.unbind();
    valueSitefInterativo.bind(txtTextoSitefInterativo.textProperty());

    vBoxValue.getChildren().add(txtTextoSitefInterativo);
  }

  /**
   * Sim is added to the toggle group first, so it is toggle 0 and Não is toggle 1. The key handler
   * depends on this order.
   */
  private void createRadiosSimNao() {
    final ToggleGroup toggleOpcao = new ToggleGroup();

    final RadioButton rbSim = new RadioButton(messageControl.getString("gen.sim"));
    rbSim.setToggleGroup(toggleOpcao);

    final RadioButton rbNao = new RadioButton(messageControl.getString("gen.nao"));
    rbNao.setToggleGroup(toggleOpcao);

    vBoxValue.setAlignment(Pos.CENTER);
    vBoxValue.setSpacing(5);

    valueSitefInterativo.unbind();
    // Only a selected Sim yields "0". Não and no selection at all both yield "1".
    valueSitefInterativo.bind(Bindings.createStringBinding(() -> {

      if (rbSim.isSelected()) {
        return "0";
      }

      return "1";

    }, toggleOpcao.selectedToggleProperty()));

    rbSim.setOnKeyPressed(eventActionEvent);
    rbNao.setOnKeyPressed(eventActionEvent);

    vBoxValue.getChildren().addAll(rbSim, rbNao);
  }

  /**
   * Splits a string of the form "code:description;code:description". For example,
   * "1:Debito;2:Credito" gives two items with codes "1" and "2". A null string gives an empty
   * list.
   */
  private ObservableList<HasCodeAndDescription<String>> criaListaOpcoes(
      final String stringOpcoesSitef) {

    final List<HasCodeAndDescription<String>> lsOpcoes = new ArrayList<>();
    if (stringOpcoesSitef != null) {
      final String[] opcoes = stringOpcoesSitef.split(";");
      for (final String opcao : opcoes) {
        final String[] arrayOpcao = opcao.split(":");
        lsOpcoes.add(new HasCodeAndDescription<>(arrayOpcao[0], arrayOpcao[1]));
      }
    }
    return FXCollections.observableList(lsOpcoes);
  }

  /**
   * Closing the window leaves the value as whatever the current binding holds, such as the typed
   * text or the selected code.
   */
  @FXML
  private void handleButtonOk() {
    closeWindow();
  }

  @FXML
  private void handleButtonSair() {
    // A bound property throws if set, so the binding is dropped first. The caller's property,
    // which is bound to this one, then reads "-10000".
    valueSitefInterativo.unbind();
    valueSitefInterativo.set("-10000");
    closeWindow();
  }

  @Override
  protected Button getOkButton() {
    return buttonOk;
  }

  @Override
  protected MenuBar getMenuBar() {
    return menuBarOpcoes;
  }

  /**
   * Shared by every widget this controller creates. Enter confirms and F3 exits for all of them,
   * while the remaining keys act only on a ListView or RadioButton source.
   */
  private final EventHandler<KeyEvent> eventActionEvent = keyEvent -> {
    final KeyCode code = keyEvent.getCode();

    if (code == KeyCode.ENTER) {
      handleButtonOk();
    } else if (code == KeyCode.F3) {
      handleButtonSair();
    } else {

      if (keyEvent.getSource() instanceof ListView) {

        final ListView list = (ListView) keyEvent.getSource();

        // isDigitKey covers the top-row and numpad digits. Stripping non-digits from the key name
        // turns both "3" and "Numpad 3" into 3, which selects index 2, the third option. Consuming
        // the event stops the ListView's own key handling.
        if (code.isDigitKey()) {
          list.getSelectionModel().select(
              Integer.valueOf(code.getName().replaceAll("\\D+", "")) - 1);
          keyEvent.consume();
        } else if (code == KeyCode.UP) {
          list.getSelectionModel().selectPrevious();
          keyEvent.consume();
        } else if (code == KeyCode.DOWN) {
          list.getSelectionModel().selectNext();
          keyEvent.consume();
        }

      } else if (keyEvent.getSource() instanceof RadioButton) {

        final RadioButton evRadio = (RadioButton) keyEvent.getSource();
        if (code.isDigitKey()) {

          final Integer valor = Integer.valueOf(code.getName().replaceAll("\\D+", "")) - 1;

          // Only keys 1 and 2 act here, selecting toggle 0 (Sim) or toggle 1 (Não). Other digits
          // are ignored.
          if (valor >= 0 && valor <= 1) {
            final ObservableList<Toggle> radios = evRadio.getToggleGroup().getToggles();
            radios.get(valor).setSelected(Boolean.TRUE);
          }

        }

      }

    }
  };

}
