// Stand-in for BGABadgeView's BGABadgeRadioButton (not served here): a RadioButton that draws a
// red text badge or dot at its top right corner.
package cn.bingoogolapple.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BGABadgeRadioButton extends RadioButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showBadge;
	private String badgeText;

	public BGABadgeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text size and the red and white colours are fixed here, while the library reads them
		// from badge attributes in the layout XML.
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void showTextBadge(String text) {
		badgeText = text;
		showBadge = true;
		invalidate();
	}

	public void showCirclePointBadge() {
		showTextBadge(null);
	}

	public void hiddenBadge() {
		showBadge = false;
		invalidate();
	}

	public boolean isShowBadge() {
		return showBadge;
	}

	public String getBadgeText() {
		return badgeText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showBadge) {
			return;
		}
		float r = badgeText == null ? paint.getTextSize() / 3 : paint.getTextSize() * 0.8f;
		float cx = getWidth() - r - 2, cy = r + 2;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, r, paint);
		if (badgeText != null) {
			paint.setColor(Color.WHITE);
			canvas.drawText(badgeText, cx, cy + paint.getTextSize() / 3, paint);
		}
	}
}
