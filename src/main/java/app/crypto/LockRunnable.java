/*
 * Runs a background countdown that locks the owning PinCodeController after 60 one-second sleeps
 * unless a stop is requested first.
 */
package app.crypto;

class LockRunnable implements Runnable {
    final PinCodeController owner;

    LockRunnable(PinCodeController outerClass) {
        this.owner = outerClass;
    }

    @Override
    public void run() {
        int secondCount = 0;
        while (secondCount < 60) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The stop flag is checked once a second under the shared lock, so a stop takes effect
            // within about a second and clears timerRunning.
            synchronized (owner.lock) {
                if (owner.stopRequested) {
                    owner.timerRunning = false;
                    return;
                }
            }
            secondCount++;
        }
        synchronized (owner.lock) {
            owner.timerRunning = false;
            owner.unlocked = false;  // lock
        }
    }
}
