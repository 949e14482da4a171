package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The state of a session's decoder: stopped, asked to stop, and the frames it still holds. */
public class DecoderState {
    public boolean stopped;
    public boolean stopRequested;
    public List<byte[]> pending = new ArrayList<>();
}
