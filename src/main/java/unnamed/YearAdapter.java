/*
 * Supplies year labels starting at the current year, each shown as a single text view from a
 * month/year row layout.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class YearAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> years;
	
	public YearAdapter(Activity context) {
		inflater = context.getLayoutInflater();
		
		years = new ArrayList<String>();
		
		// Get date
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		
		// With current year Y the loop adds Y through Y + 20, which is 21 strings; the year is
		// read once, so the list stays fixed for the adapter's lifetime.
		for(int i = year, length = year + 21; i < length; i ++) {
			years.add(Integer.toString(i));
		}
	}
	
	public int getCount() {
        return years.size();
    }
    
    public Object getItem(int position) {
        return years.get(position);
    }
    
    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	YearHolder yearHolder;
    	
    	if(convertView == null) {
    		convertView = inflater.inflate(R.layout.list_item_month_year, null);
    		
    		yearHolder = new YearHolder(convertView);
    		
    		convertView.setTag(yearHolder);
    	} else {
    		yearHolder = (YearHolder) convertView.getTag();
    	}
    	
    	// A holder is attached only to freshly inflated views, so the tag cast on reuse relies on
    	// the parent handing back views this adapter created.
    	yearHolder.yearText.setText(years.get(position));
    	
    	return convertView;
    }
    
    public static class YearHolder {
    	public TextView yearText;
    	
    	public YearHolder(View root) {
    		yearText = (TextView) root.findViewById(R.id.textview_month_year);
    	}
    }
}
