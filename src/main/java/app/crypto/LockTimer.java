package app.crypto;

public interface LockTimer
{
    /*
        starts the timer that will lock the app after one minute.
     */
    void startTimer();

    /*
        stops the timer that will lock the app after one minute.
     */
    void stopTimer();
}
