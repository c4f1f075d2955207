package task;

import javax.microedition.midlet.MIDlet;

/**
 * The start-up job that MIDlet.initApp submits once per creation: it sets up the platform of the
 * live MIDlet (storage roots, platform services, audio), see MIDlet.initPlatform.
 */
public class Job implements Runnable {

    @Override
    public void run() {
        MIDlet midlet = MIDlet.getInstance();
        if (midlet != null)
            midlet.initPlatform();
    }
}
