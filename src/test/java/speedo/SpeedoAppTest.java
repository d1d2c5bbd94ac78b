/*
 * Tests a JavaFX speedometer app by launching it once, capturing its standard output, then
 * checking the scene layout, needle motion and printed frame rate. startApp runs before any test
 * and shares the stage, output buffer and start time with them. Every read of live scene state
 * goes through onFx so it happens on the FX thread.
 */
package speedo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.ImagePattern;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpeedoAppTest {
    /**
     * Receives everything the app prints, because startApp redirects System.out here;
     * printsFrameRate scans it.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static Stage stage;
    /**
     * printsFrameRate stops waiting 2.5 seconds after this time.
     */
    private static long started;

    @BeforeClass public static void startApp() throws Exception {
        // The toolkit must be running before Platform.runLater can accept tasks.
        Platform.startup(() -> { });
        // Redirected before init and start so no early output is lost; autoflush makes each
        // println visible at once.
        System.setOut(new PrintStream(out, true));
        SpeedoApp app = new SpeedoApp();
        app.init();
        stage = onFx(() -> {
            Stage stage = new Stage();
            app.start(stage);
            return stage;
        });
        started = System.nanoTime();
    }

    /**
     * Queues the call on the FX thread and blocks up to five seconds; a timeout throws
     * TimeoutException, and a failure inside the call surfaces as ExecutionException.
     */
    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(5, TimeUnit.SECONDS);
    }

    private static Rotate rotate(Node needle) {
        // Expects the needle's first transform to be a Rotate, otherwise this throws
        // ClassCastException.
        return (Rotate) needle.getTransforms().get(0);
    }

    // Rev and speed needle angles, read in one go on the FX thread
    private static double[] angles() throws Exception {
        return onFx(() -> {
            List<Node> needles = stage.getScene().getRoot().getChildrenUnmodifiable();
            return new double[] { rotate(needles.get(0)).getAngle(), rotate(needles.get(1)).getAngle() };
        });
    }

    @Test public void showsBackgroundAndBothNeedles() throws Exception {
        Scene scene = onFx(stage::getScene);
        assertEquals(1024, scene.getWidth(), 0);
        assertEquals(600, scene.getHeight(), 0);
        assertTrue(scene.getFill() instanceof ImagePattern);
        List<Node> needles = scene.getRoot().getChildrenUnmodifiable();
        assertEquals(2, needles.size());
        for (Node needle : needles) {
            Image image = ((ImageView) needle).getImage();
            assertFalse(image.isError());
            assertTrue(image.getWidth() > 0);
        }
        assertEquals(262, rotate(needles.get(0)).getPivotX(), 0);
        assertEquals(302, rotate(needles.get(0)).getPivotY(), 0);
        assertEquals(752, rotate(needles.get(1)).getPivotX(), 0);
        assertEquals(302, rotate(needles.get(1)).getPivotY(), 0);
    }

    @Test public void needlesSweepInStep() throws Exception {
        // Gives the animation a second to move the needles off their rest angle.
        Thread.sleep(1000);
        double[] first = angles();
        Thread.sleep(200);
        double[] second = angles();
        for (int i = 0; i < 2; i++) {
            // -120 is the rest angle, as the offset by 120 in the ratio check shows.
            assertNotEquals(-120, second[i], 1e-6);
            assertNotEquals(first[i], second[i], 1e-6);
        }
        // Revs 0-8 turn the rev needle 0-240 degrees while speed 0-180 turns the other 0-180
        assertEquals(0.75 * (second[0] + 120), second[1] + 120, 1e-3);
    }

    @Test public void printsFrameRate() throws Exception {
        Matcher fps = Pattern.compile("^fps = (.+)$", Pattern.MULTILINE).matcher("");
        // Polls every 50 ms until an fps line appears or the time limit passes.
        while (!fps.reset(out.toString()).find() && System.nanoTime() - started < 2_500_000_000L) {
            Thread.sleep(50);
        }
        assertTrue(out.toString(), fps.find(0));
        // A non-numeric value throws NumberFormatException and fails the test.
        Double.parseDouble(fps.group(1));
    }
}
