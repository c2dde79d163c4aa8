/*
 * Builds a title-less Dialog that holds one content view. Callers either pass a view and width to
 * show(view, width), or set a gravity and animation and call show(gravity, animationStyle).
 * setContentLayout inflates a layout and wires every plain button to one click listener. It
 * attaches a ReasonAdapter to whichever reason grid the layout has and remembers the edit texts,
 * check boxes and radio groups it finds. The getters read those remembered views and return empty
 * text, false or -1 when no layout has supplied them.
 */
package com.talverio.frontiermedic.module.ecg;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.ecg.UnableReason;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup over the screen, at the bottom or in the centre, that shows one content view. For the
 * diagnosis popups it keeps what was chosen and typed in each, so a later popup (the confirm one)
 * can still read it.
 */
public class BottomPopup {
	private final Activity activity;
	private final Dialog dialog;
	/**
	 * Starts as MATCH_PARENT, so show(gravity, animationStyle) without a prior setView still fills
	 * the width.
	 */
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private ReasonAdapter reasonAdapter;
	private EditText otherReasonEdit, opinionEdit, selfSuggestionEdit;
	private CheckBox checkBox, recheckBox;
	private RadioGroup diagnoseGroup, suggestionGroup;

	public BottomPopup(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity);
		// requestWindowFeature must be called before any content is set, which is why it runs here
		// in the constructor.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Sets the content; a width of 0 fills the screen's width. */
	public void setView(View view, int width) {
		dialog.setContentView(view);
		// Any non-zero value, such as WRAP_CONTENT or a pixel size, is kept as it is until the
		// next setView.
		this.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
	}

	public void show(View view, int width) {
		setView(view, width);
		dialog.show();
		// The window size is set after every show, so the stored width applies; the height always
		// wraps the content.
		dialog.getWindow().setLayout(this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPosition(int gravity, int animationStyle) {
		Window window = dialog.getWindow();
		// Changes only the window's gravity and animations; nothing appears until one of the show
		// methods is called.
		window.setGravity(gravity);
		window.setWindowAnimations(animationStyle);
	}

	public void show(int gravity, int animationStyle) {
		setPosition(gravity, animationStyle);
		dialog.show();
		// Uses the width stored by the last setView, or MATCH_PARENT if setView was never called.
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Shows layoutId as the content: its buttons call listener and its grid lists reasons (one pick
	 * in the unable popup, several in the others).
	 */
	public void setContentLayout(int layoutId, int width, List reasons, View.OnClickListener listener) {
		View view = View.inflate(activity, layoutId, null);
		setView(view, width);
		// bind runs over the whole tree first; it does not walk into AdapterView, so the grid's
		// cells never get listener.
		bind(view, listener);
		// The unable grid is tried first, then the reason grid. With neither grid, or with null
		// reasons, no adapter is made and reasonAdapter keeps its earlier value.
		GridView grid = (GridView) view.findViewById(R.id.popwin_diagnose_unable_grid);
		if (grid == null) {
			grid = (GridView) view.findViewById(R.id.popwin_diagnose_reason_grid);
		}
		if (grid != null && reasons != null) {
			// A new adapter starts with no picks, so the picks from an earlier popup are dropped
			// once a layout with a grid is set again.
			reasonAdapter = new ReasonAdapter(reasons, layoutId != R.layout.popwin_diagnose_unable);
			grid.setAdapter(reasonAdapter);
			grid.setOnItemClickListener(reasonAdapter);
		}
		EditText edit;
		// Each remembered view is replaced only when this layout has it. Values from an earlier
		// popup therefore stay readable through the getters after a later popup is shown.
		if ((edit = (EditText) view.findViewById(R.id.popwin_diagnose_unable_other_edit)) != null) {
			otherReasonEdit = edit;
		}
		if ((edit = (EditText) view.findViewById(R.id.popwin_diagnose_trouble_opinion_edit)) != null) {
			opinionEdit = edit;
			// The check boxes are looked up only when the opinion edit exists; either can still be
			// null if the layout lacks it.
			checkBox = (CheckBox) view.findViewById(R.id.popwin_diagnose_trouble_check);
			recheckBox = (CheckBox) view.findViewById(R.id.popwin_diagnose_trouble_recheck);
		}
		if ((edit = (EditText) view.findViewById(R.id.popwin_diagnose_no_trouble_self_edit)) != null) {
			selfSuggestionEdit = edit;
			suggestionGroup = (RadioGroup) view.findViewById(R.id.popwin_diagnose_no_trouble_group);
		}
		if (view.findViewById(R.id.popwin_diagnose_now_group) != null) {
			diagnoseGroup = (RadioGroup) view.findViewById(R.id.popwin_diagnose_now_group);
		}
	}

	private void bind(View view, View.OnClickListener listener) {
		// CheckBox and RadioButton extend Button, so they are excluded and their taps never reach
		// listener.
		if (view instanceof Button && !(view instanceof CheckBox) && !(view instanceof RadioButton)) {
			view.setOnClickListener(listener);
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bind(group.getChildAt(i), listener);
			}
		}
	}

	public ReasonAdapter getReasonAdapter() {
		return reasonAdapter;
	}

	public List getSelectedReasons() {
		// Returns the adapter's own list, not a copy, so later taps change what the caller holds;
		// without an adapter a new empty list is returned.
		return reasonAdapter == null ? new ArrayList() : reasonAdapter.selected;
	}

	public String getOtherReason() {
		return otherReasonEdit == null ? "" : otherReasonEdit.getText().toString();
	}

	public String getOpinion() {
		return opinionEdit == null ? "" : opinionEdit.getText().toString();
	}

	public boolean hasCheckSuggestion() {
		return checkBox != null && checkBox.isChecked();
	}

	public boolean needsRecheck() {
		return recheckBox != null && recheckBox.isChecked();
	}

	public int getCheckedDiagnoseId() {
		// -1 when no group was found; getCheckedRadioButtonId also gives -1 when nothing is
		// checked.
		return diagnoseGroup == null ? -1 : diagnoseGroup.getCheckedRadioButtonId();
	}

	public int getCheckedSuggestionId() {
		return suggestionGroup == null ? -1 : suggestionGroup.getCheckedRadioButtonId();
	}

	public String getSelfSuggestion() {
		return selfSuggestionEdit == null ? "" : selfSuggestionEdit.getText().toString();
	}

	/** The suggestion of the no-trouble popup: the self-written one, or the text of the one checked. */
	public String getOtherSuggestion() {
		if (getCheckedSuggestionId() == R.id.popwin_diagnose_no_trouble_self) {
			return getSelfSuggestion();
		}
		// With nothing checked the id is -1 and no button is found, which yields empty text.
		RadioButton checked = suggestionGroup == null ? null : (RadioButton) suggestionGroup.findViewById(getCheckedSuggestionId());
		return checked == null ? "" : checked.getText().toString();
	}

	/** Reasons to pick from; the picked ones are highlighted. */
	public class ReasonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final List reasons;
		private final boolean multiple;
		/**
		 * Reason ids in the order they were picked; the last one added is what getSelectedId
		 * returns.
		 */
		final List<Integer> selected = new ArrayList<Integer>();

		ReasonAdapter(List reasons, boolean multiple) {
			this.reasons = reasons;
			this.multiple = multiple;
		}

		/** The picked reason's id, -1 when none is. */
		public int getSelectedId() {
			// In single mode the list holds at most one id; with several picks this returns the
			// most recent one.
			return selected.isEmpty() ? -1 : selected.get(selected.size() - 1);
		}

		@Override
		public int getCount() {
			return reasons.size();
		}

		@Override
		public UnableReason getItem(int position) {
			// Every item in reasons must be an UnableReason, or this cast throws.
			return (UnableReason) reasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as TextViews. The background is set on every call because
			// a recycled view may still carry another row's highlight.
			TextView text = convertView == null ? new TextView(activity) : (TextView) convertView;
			UnableReason reason = getItem(position);
			text.setText(reason.getName());
			text.setPadding(8, 16, 8, 16);
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(selected.contains(reason.getId()) ? Color.parseColor("#90CAF9") : Color.parseColor("#EEEEEE"));
			return text;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Boxed to Integer so that remove drops the object. With an int, remove(7) would
			// instead drop the entry at index 7.
			Integer reasonId = getItem(position).getId();
			// A second tap on a picked reason unpicks it. In single mode, picking another reason
			// clears the old one first, so picking 3 and then 5 leaves [5]; in multiple mode it
			// leaves [3, 5].
			if (selected.contains(reasonId)) {
				selected.remove(reasonId);
			} else {
				if (!multiple) {
					selected.clear();
				}
				selected.add(reasonId);
			}
			notifyDataSetChanged();
		}
	}
}
