/*
 * Starts the JavaFX application: launch calls start, which shows a window holding the layout
 * loaded from Root.fxml next to this class.
 */
package com.velviza.fxlauncher;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        stage.setScene(new Scene(FXMLLoader.load(MainApp.class.getResource("Root.fxml"))));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
