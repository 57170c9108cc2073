// Stand-in for AChartEngine's ChartFactory: builds the (plain) chart view.
package org.a;

import android.content.Context;

public class a_2 {
	private a_2() {
	}

	/** Makes a line chart view over the dataset, styled by the renderer. */
	public static b_2 a(Context context, org.a.b.c dataset, org.a.c.d renderer, float smoothness) {
		return new b_2(context, dataset, renderer, smoothness);
	}
}
