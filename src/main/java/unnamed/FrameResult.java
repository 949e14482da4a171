package unnamed;

import java.util.ArrayList;

/**
 * What a detection report gives the stream listener: the faces of a frame (4096), a face snapshot
 * (4097) or a match (4098).
 */
public class FrameResult {
    public ArrayList<FaceListItem> faceList;
    public FaceDetectionResult snap;
    public VehicleMatchInfo match;
}
