/*
 * Shows a dashboard of two needle images drawn over a background image, with each needle's angle
 * bound to a numeric property. A looping timeline drives those properties, and a second timeline
 * prints the scene's frame rate once per second. Images are loaded in init, which the JavaFX
 * launcher runs before start, so start can build its views from them.
 */
package speedo;

import com.sun.javafx.perf.PerformanceTracker;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.ImagePattern;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;
import javafx.stage.Stage;
import javafx.util.Duration;

public class SpeedoApp extends Application implements Runnable {
    // Resources
    private Image backgroundImg;
    private Image needleImg;
    // Nodes
    private ImageView revNeedle;
    private ImageView speedNeedle;
    // Animation
    private SimpleDoubleProperty revs = new SimpleDoubleProperty(0);
    /**
     * Property ranges are set by the timeline: revs runs 0 to 8, speed 0 to 180.
     */
    private SimpleDoubleProperty speed = new SimpleDoubleProperty(0);
    
    public void init() throws Exception {
        // Load resource images
        backgroundImg = new Image(SpeedoApp.class.getResource("images/background.png").toExternalForm());
        // Paths resolve relative to the speedo package; a missing file makes getResource return
        // null, so toExternalForm throws and launch fails.
        needleImg = new Image(SpeedoApp.class.getResource("images/needle.png").toExternalForm());
    }
    
    public void start(final Stage stage) throws Exception {
        // Create ImageViews for needles
        revNeedle = new ImageView(needleImg);
        // Both views share one Image, so one bitmap serves both needles.
        speedNeedle = new ImageView(needleImg);
        // Transform needles to the correct location in speedo
        Rotate revRotate = new Rotate(0, 262, 302);
        // The needle is translated into place and then rotated about the pivot (262, 302). The
        // binding on the next line gives 0 revs at -120°, 4 at 0° and 8 at 120°.
        revNeedle.getTransforms().addAll(revRotate, new Translate(227, 82));
        // Rotate depending to revs
        revRotate.angleProperty().bind(revs.multiply(30).subtract(120));
        // Transform speed needle to correct location
        Rotate speedRotate = new Rotate(0, 752, 302);
        // Speed maps one degree per unit, so 0 gives -120°, 120 gives 0° and 180 gives 60°.
        speedNeedle.getTransforms().addAll(speedRotate, new Translate(717, 82));
        // Rotate depending on speed (change to match graphics asset)
        speedRotate.angleProperty().bind(speed.multiply(1).subtract(120));
        // Create the group for the scene graph
        Group root = new Group(revNeedle, speedNeedle);
        // Create the scene
        final Scene scene = new Scene(root, 1024, 600, new ImagePattern(backgroundImg));
        // Add the scene to the stage
        stage.setScene(scene);
        // Show the stage
        stage.show();
        // Update the speedo values 
        Timeline speedoTimeline = new Timeline(new KeyFrame(Duration.ZERO, 
                new KeyValue(revs, 0),
                new KeyValue(speed, 0)
            ), new KeyFrame(Duration.seconds(5), 
                new KeyValue(revs, 8),
                new KeyValue(speed, 180)
            ));
        // The timeline does not auto-reverse, so each 5-second cycle jumps back to 0 and sweeps up
        // again.
        speedoTimeline.setCycleCount(Animation.INDEFINITE);
        speedoTimeline.play();
        Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(1), 
            new EventHandler<ActionEvent>() {
                @Override public void handle(ActionEvent t) {
                    // The timeline fires every second with an instant reading, not an average.
                    System.out.println("fps = " + PerformanceTracker.getSceneTracker(scene).getInstantFPS());
                }
            })
        );
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.play();
    }

    public static void main(String[] args) {
        launch(args);
    }

    @Override public void run() {
    }
}
