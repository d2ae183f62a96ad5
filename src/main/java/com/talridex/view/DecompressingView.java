/*
 * Builds a full-screen black RelativeLayout with a centred progress spinner and a fixed status
 * text 10 pixels below it, shown while data files are unpacked.
 */
package com.talridex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DecompressingView extends RelativeLayout {

	public DecompressingView(Context context) {
		super(context);
		buildLayout(context);
	}

	@SuppressWarnings("deprecation")
	private void buildLayout(Context context) {
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.BLACK);

		LayoutParams pdParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pdParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		pdParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		ProgressBar pd = new ProgressBar(context);
		pd.setVisibility(View.VISIBLE);
		// The id lets the text's BELOW rule place it under the spinner.
		pd.setId(1);
		this.addView(pd, pdParams);

		TextView tv = new TextView(context);
		// Size 20 is in scaled pixels, the TextView default unit.
		tv.setTextSize(20);
		tv.setText("解压数据文件中...");
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		tvParams.addRule(RelativeLayout.BELOW, 1);
		tvParams.topMargin = 10;
		this.addView(tv, tvParams);

	}

}
