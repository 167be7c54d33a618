/*
 * Vertical index strip. setItems stacks one IndexItemView per name with equal weight. onLayout
 * stores each item's vertical center through setIndex, and touches on the overlay go to
 * IndexBarTouchListener. Static helpers take the bar as an argument: they find an item by y or by
 * stored center, and they pass selection and touch events to every registered IndexBarListener in
 * the order it was added.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norravel.guagua.R;

import java.util.ArrayList;

public class IndexBar extends LinearLayout {

	private Context context = null;
	
	private LinearLayout indexLayout = null;
	private RelativeLayout touchLayout = null;
	
	/**
	 * Null until setItems runs; onLayout walks this array, so setItems must be called before the
	 * first layout pass.
	 */
	IndexItemView[] items = null;
	
	public final int orientation = 1;
	
	int currentIndex = 0;
	
	/**
	 * Created lazily by addListener; while it is null the notify helpers do nothing.
	 */
	ArrayList listeners = null;

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The inflater is taken from the context cast to Activity, so this view must be built with
		// an Activity context.
		RelativeLayout mainLayout = (RelativeLayout)((Activity)this.context).getLayoutInflater().inflate(R.layout.indexbar, null);
		this.addView(mainLayout, params);
		indexLayout = (LinearLayout)findViewById(R.id.layout_index);
		indexLayout.setOrientation(LinearLayout.VERTICAL);
		touchLayout = (RelativeLayout)findViewById(R.id.layout_index_touch);
		touchLayout.setOnTouchListener(touchListener);
	}
	
	/* Returns the item whose vertical span contains the given y position, or null */
	static IndexItemView findItemAt(IndexBar bar, float y) {
		IndexItemView found = null;
		int len = bar.items.length;
		for(int i = 0; i < len; i++){
			IndexItemView item = bar.items[i];
			// The test is half-open around the stored center. For example, an item with center 75
			// and height 50 covers 50 <= y < 100, and the first match in array order wins.
			if(item.getIndex() - item.getHeight()/2 <= y && y < item.getIndex() + item.getHeight()/2){
				found = item;
				break;
			}
		}
		return found;
	}
	
	/* Returns the item whose center position equals the given value, or null */
	static IndexItemView findItemByIndex(IndexBar bar, int index) {
		IndexItemView found = null;
		int len = bar.items.length;
		for(int i = 0; i < len; i++){
			IndexItemView item = bar.items[i];
			if(item.getIndex() == index){
				found = item;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Calls onIndexSelected on each listener in the order it was registered.
	 */
	static void notifyItemChanged(IndexBar bar, IndexItemView item) {
		if(bar.listeners != null){
			int size = bar.listeners.size();
			for(int i = 0; i < size; i++){
				((IndexBarListener)bar.listeners.get(i)).onIndexSelected(item);
			}
		}
	}
	
	/**
	 * Same fan-out as notifyItemChanged, but it also passes the raw MotionEvent to onIndexTouched.
	 */
	static void notifyItemTouched(IndexBar bar, IndexItemView item, MotionEvent event) {
		if(bar.listeners != null){
			int size = bar.listeners.size();
			for(int i = 0; i < size; i++){
				((IndexBarListener)bar.listeners.get(i)).onIndexTouched(item, event);
			}
		}
	}
	
	public final void setItems(String[] itemNames) {
		final int len = itemNames.length;
		items = new IndexItemView[len];
		for(int i = 0; i < len; i++){
			IndexItemView itemView = new IndexItemView(context, itemNames[i]);
			LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 on every item splits the strip's height equally among the names.
			param.weight = 1.0f;
			indexLayout.addView(itemView, param);
			items[i] = itemView;
		}
	}
	
	public final boolean addListener(IndexBarListener listener){
		if(listeners == null)
			listeners = new ArrayList();
		// Duplicates are kept, so a listener added twice is notified twice.
		return listeners.add(listener);
	}
	
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to touchLayout.
     */
    private OnTouchListener touchListener = new IndexBarTouchListener(this);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int height = 0;
		// Heights are summed top to bottom and each item's center is stored. For example, three
		// items 40 pixels tall get centers 20, 60 and 100, the values findItemAt and
		// findItemByIndex compare against.
		for(int i = 0, len = items.length; i < len; i++){
			height += items[i].getHeight();
			items[i].setIndex(height - items[i].getHeight()/2);
		}
	}
}
