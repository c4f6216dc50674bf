/*
 * Contract for a countdown that is prepared, then started or cancelled.
 */
package ads;

public interface AutoPlayable {
    void prepareCountdown(int countdownValue);
    void startCountdown();
    void cancelCountdown();
}
