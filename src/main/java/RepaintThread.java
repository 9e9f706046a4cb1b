import javax.microedition.lcdui.Canvas;

public class RepaintThread implements Runnable {
    Canvas canvas;
    volatile int paused = 0; //no repaints while paused is nonzero, if paused = 0 then run
    int delay = 400; //change in value can change the speed

    public RepaintThread(Canvas c) {
        canvas = c;
    }

    //periodically forces the canvas to repaint the screen
    public void run() {
        while (true) {
            if ( paused == 0) { // if it is normal mode or resume
                try {
                    // An interrupt or other exception during sleep ends the thread for good.
                    Thread.sleep(delay);       
                }
                catch (Exception e) {
                    return;
                }
                // Only the 128 by 96 area at the top left is repainted.
                canvas.repaint(0, 0, 128, 96);
            }
        }
    }
}
