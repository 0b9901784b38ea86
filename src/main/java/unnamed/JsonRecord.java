/*
 * A JSON source whose records also expose a timestamp, metrics and a JSONObject form.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonRecord extends JsonSource<JSONObject>
{
    long getTimestamp();
    Metrics getMetrics();

    JSONObject getJson();
}
