/*
 * Stands in for the device's location service (there is no device here): startLocation reports
 * the place configured in src/main/res/values/settings.xml (loc_province, loc_city, loc_district,
 * loc_street, loc_latitude, loc_longitude) into DemoApplication.loc.
 */
package device.location;

import android.content.Context;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.pindai.R;

public class MapLocationClient {
	private Context context;

	public MapLocationClient(Context context) {
		this.context = context;
	}

	public void startLocation() {
		DemoApplication.loc.setProviceName(context.getString(R.string.loc_province));
		DemoApplication.loc.setCityName(context.getString(R.string.loc_city));
		DemoApplication.loc.setAreaName(context.getString(R.string.loc_district));
		DemoApplication.loc.setStreatName(context.getString(R.string.loc_street));
		DemoApplication.loc.setLatitude(Double.parseDouble(context.getString(R.string.loc_latitude)));
		DemoApplication.loc.setLongitude(Double.parseDouble(context.getString(R.string.loc_longitude)));
		DemoApplication.loc.setIsLoc(true);
	}
}
