/*
 * Starts the game: on the first start it creates a PuzzleCanvas, shows it and runs it on its own
 * thread, and later starts only put the same canvas back on screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MidletGenerico extends MIDlet
    {
        /**
         * Null until the first startApp; afterwards its presence is what marks a resume.
         */
        public PuzzleCanvas miniJuego;
        public Display display;

        public MidletGenerico()
        {
        }
        public final void startApp()
        {
            display = Display.getDisplay(this);
            // On a resume after pauseApp the canvas and its thread from the first start go on.
            if (miniJuego != null)
            {
                display.setCurrent(miniJuego);
                return;
            }
            miniJuego = new PuzzleCanvas(this);
            display.setCurrent(miniJuego);
            // Passing the canvas to Thread means PuzzleCanvas is a Runnable; its run method drives
            // the game from here on.
            Thread t = new Thread(miniJuego);
            t.start();
        }

        public final void pauseApp()
        {
        }

        /**
         * Nothing is released and the thread is not stopped here.
         */
        public final void destroyApp(boolean unconditional)
        {
        }
}
