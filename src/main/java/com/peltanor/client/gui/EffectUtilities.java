/*
 * Lets a stage be moved by dragging one of its nodes: the press handler records the stage's offset
 * from the pointer, and the drag handler places the stage at the pointer plus that offset.
 */
package com.peltanor.client.gui;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class EffectUtilities {

    // Dragging the node with the mouse moves the stage by the same distance
    public static void makeDraggable(Stage stage, Node node){
        // Both handlers share this array of x and y offsets; the array reference is final so the
        // anonymous classes can capture it, while its elements still change.
        final double[] offset=new double[2];
        node.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Example: with the stage at x 100 and a press at screen x 150, the offset is -50,
                // so a drag to 180 moves the stage to 130.
                offset[0]=stage.getX()-event.getScreenX();
                offset[1]=stage.getY()-event.getScreenY();
            }
        });
        node.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX()+offset[0]);
                stage.setY(event.getScreenY()+offset[1]);
            }
        });
    }

}
