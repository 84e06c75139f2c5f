/*
 * Renders search results as list rows, each showing a BirdInfo's species and count, its state,
 * place and details, and its observer. Rows are recycled through convertView. A date header
 * appears on a row only where the row's date differs from the row above, so the list reads as
 * grouped by date when the results arrive ordered by date.
 */
package com.solrefen.tiira.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrefen.tiira.R;
import com.solrefen.tiira.http.BirdInfo;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<BirdInfo> {
  /**
   * Field initialisers run after the super constructor, so getContext already returns the
   * adapter's context here.
   */
  LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  public SearchResultAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    if (v == null) {
      // Inflated without a parent, so the layout root's layout parameters are not applied.
      v = mInflater.inflate(R.layout.result_item_header, null);
    }
    if (position < getCount()) {
      final BirdInfo i = getItem(position);
      if (i != null) {
        TextView topText = (TextView) v.findViewById(R.id.toptext);
        TextView infoText = (TextView) v.findViewById(R.id.infotext);
        TextView observerText = (TextView) v.findViewById(R.id.observertext);
        TextView dateHeader = (TextView) v.findViewById(R.id.datetext);
        // Show the date header only when the date changes from the previous item
        if (position == 0) {
          // A recycled row keeps its last header visibility, which is why every branch sets it
          // explicitly.
          dateHeader.setVisibility(View.VISIBLE);
          dateHeader.setText(i.getDate());
        }
        else if (i.getDate().equals(getItem(position-1).getDate())) {
          // Example: dates A, A, B show a header on rows 0 and 2 only.
          dateHeader.setVisibility(View.GONE);
        }
        else {
          dateHeader.setVisibility(View.VISIBLE);
          dateHeader.setText(i.getDate());
        }
        topText.setText(i.getSpecies() + " " + i.getCount());
        infoText.setText(i.getState() + "," + i.getPlace() + " " + i.getInfo());
        observerText.setText(i.getObserver());
      }
    }
    return v;
  }
  
  /**
   * Appends to the items already held and clears nothing; a null list adds nothing. By default
   * each add notifies observers.
   */
  public void setData(List<BirdInfo> data) {
    if (data != null) {
      for (final BirdInfo appEntry: data) {
        add(appEntry);
      }
    }
  }

}
