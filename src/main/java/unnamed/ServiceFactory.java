package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;

/**
 * Services of the panel module that keep their data in the app's files.
 */
public class ServiceFactory {
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    public Services get(Context context) {
        return new Services(context.getApplicationContext());
    }

    public static class Services {
        private final Context context;

        Services(Context context) {
            this.context = context;
        }

        public BindApi panelApi() {
            return new BindApi(new File(context.getFilesDir(), "tyco_bind_info.json"));
        }
    }

    /**
     * The ties of panel zones to camera channels, a JSON list of BindInfo in the file given.
     */
    public static class BindApi {
        private final File file;

        BindApi(File file) {
            this.file = file;
        }

        /** The ties of the zone given; none when the file is missing or unreadable. */
        public Observable<List<BindInfo>> getBindMessage(String deviceType, String zoneType, int zone) {
            return Observable.fromCallable(() -> {
                List<BindInfo> found = new ArrayList<>();
                String json = FileUtils.readText(file.getPath());
                List<BindInfo> all = json == null ? null : JsonUtils.fromJson(json, new TypeToken<List<BindInfo>>() { }.getType());
                for (BindInfo info : all == null ? new ArrayList<BindInfo>() : all) {
                    if (info.zone == zone && Objects.equals(info.device_type, deviceType) && Objects.equals(info.zone_type, zoneType)) {
                        found.add(info);
                    }
                }
                return found;
            });
        }
    }
}
