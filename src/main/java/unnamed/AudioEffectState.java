package unnamed;

/**
 * The audio effect settings talk capture follows: whether the voice-communication source may be
 * used and which processing the app applies itself.
 */
public class AudioEffectState {
    public static final AudioEffectState instance = new AudioEffectState();

    private boolean voipSourceDisabled = false;
    private ProcessingMode processingMode = ProcessingMode.OFF;

    public boolean isVoipSourceDisabled() {
        return voipSourceDisabled;
    }

    public ProcessingMode getProcessingMode() {
        return processingMode;
    }
}
