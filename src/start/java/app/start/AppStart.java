package app.start;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): runs the app with Robolectric as its Android host and plays
 * the Dart side from the JSON file named by -Dsteps, a list of steps:
 * {"call": CHANNEL, "method": M, "arguments": ARGS}, {"listen": CHANNEL}, {"wait": MS},
 * {"startService": ACTION}, {"removeTask": true}. It prints one line per thing the app sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("steps"))));
        JSONArray steps = new JSONArray(text.replace("${cwd}", System.getProperty("user.dir")));
        AppHost host = new AppHost(System.out::println);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("call")) {
                host.call(step.getString("call"), step.getString("method"), value(step.opt("arguments")));
            } else if (step.has("listen")) {
                host.call(step.getString("listen"), "listen", null);
            } else if (step.has("wait")) {
                host.pump(step.getLong("wait"));
            } else if (step.has("startService")) {
                host.startService(step.getString("startService"));
            } else if (step.has("removeTask")) {
                host.removeTask();
            }
        }
        host.finish();
    }

    /** JSON as Flutter's standard codec gives it: Integer when it fits, else Long; Double; List; Map. */
    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
