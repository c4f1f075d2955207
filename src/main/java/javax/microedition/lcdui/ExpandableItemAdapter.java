/*
 * Feeds a two-level expandable list: top-level groups, each with an optional list of children.
 * Rows are inflated by item kind and reused when their cached holder still fits the item. Items
 * are looked up by their parentIndex value through one shared search. The mutating methods are
 * synchronized and report changes through notifyChanged, which runs the notification directly on
 * the constructing thread or posts this Runnable to the host view otherwise.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import fendelor.apps.navBrowser.R;
import app.ui.ListItemData;

import java.util.ArrayList;

public class ExpandableItemAdapter extends BaseExpandableListAdapter
		implements Runnable {

	/**
	 * Top-level groups; the searches only look one level into children.
	 */
	ArrayList<MenuItemModel> items = new ArrayList<MenuItemModel>();

	View hostView;
	Context context;
	LayoutInflater inflater;
	/**
	 * Title colour for items without children, and the subtitle colour.
	 */
	int textColor = 0xf0053868;
	/**
	 * The thread that constructed the adapter; notifyChanged treats it as the UI thread.
	 */
	Thread uiThread = Thread.currentThread();

	public ExpandableItemAdapter(Context context, View host) {
		hostView = host;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}



	/**
	 * Off that thread, the notification is posted to hostView, which later calls run().
	 */
	private void notifyChanged(){
		if( Thread.currentThread() == uiThread ){
			notifyDataSetChanged();
		} else {
			hostView.post(this);
		}
	}

	/**
	 * Chooses the layout by item kind: 0 plain, 1 icon, 2 and 3 subtitle, 4 two icons, 5 action
	 * with an expand button, 6 rating or text. Only the views that layout contains are cached in
	 * the holder.
	 */
	private View createItemView(final int position, final MenuItemModel item){
		View view = null;
		final ListItemHolder holder = new ListItemHolder( item, position );
		holder.viewType = item.kind;
		switch(holder.viewType){
			case 0:{
				view = inflater.inflate( R.layout.ITEM_PLAIN, null );
				break;
			}
			case 1:{
				view = inflater.inflate( R.layout.ITEM_ICON, null );
				holder.iconImage = (ImageView)view.findViewById( R.id.ICON );
				break;
			}
			case 2:
			case 3:{
				view = inflater.inflate( R.layout.ITEM_SUBTITLE, null );
				holder.iconImage = (ImageView)view.findViewById( R.id.ICON );
				holder.subtitleText = (TextView)view.findViewById( R.id.SUBTITLE );
				break;
			}
			case 4:{
				view = inflater.inflate( R.layout.ITEM_TWO_ICONS, null );
				holder.iconImage = (ImageView)view.findViewById( R.id.ICON );
				holder.actionImage = (ImageView)view.findViewById( R.id.ACTION );
				break;
			}
			case 5:{
				view = inflater.inflate( R.layout.ITEM_ACTION, null );
				holder.iconImage = (ImageView)view.findViewById( R.id.ICON );
				holder.actionImage = (ImageView)view.findViewById( R.id.ACTION );
				holder.subtitleText = (TextView)view.findViewById( R.id.SUBTITLE );
				bindExpandButton(holder.actionImage, view );
				break;
			}
			case 6:{
				// Kind 6 gets the rating layout only when level is above -1; the get*View methods
				// rebuild the row when this choice no longer matches.
				if( item.level > -1 ) {
					view = inflater.inflate(R.layout.ITEM_RATING, null);
					holder.ratingBar = (RatingBar)view.findViewById( R.id.RATING );
				} else {
					view = inflater.inflate( R.layout.ITEM_TEXT, null );
				}
				holder.iconImage = (ImageView)view.findViewById( R.id.ICON );
				holder.subtitleText = (TextView)view.findViewById( R.id.SUBTITLE );
				break;
			}
			default:{
				view = null;
				break;
			}
		}

		// The holder is stored as the view's tag so recycled rows skip the findViewById lookups.
		holder.titleText = (TextView)view.findViewById( R.id.TITLE );
		view.setTag( holder );
		return view;
	}

	interface ItemMatcher{
		boolean matches(MenuItemModel child);
	}

	/**
	 * Searches each group, then that group's children, and returns the first match. When indexes
	 * has at least two slots, it receives the group position and, for a child match, the child
	 * position. A match at the third group's second child writes {2, 1}. A top-level match writes
	 * only indexes[0].
	 */
	private MenuItemModel findItem(ItemMatcher itemFilter, int[] indexes){
		if( indexes != null && indexes.length < 2 ){
			indexes = null;
		}
		int childIndex = 0;
		for( MenuItemModel model : items ){
			if( itemFilter.matches(model) ){
				if( indexes != null ){
					indexes[0] = childIndex;
				}
				return model;
			}
			int childrenCnt = 0;
			if( model.children != null) {
				childrenCnt = model.children.size();
				for( int i = 0; i< childrenCnt; i++ ){
					MenuItemModel child = model.children.get(i);
					if(itemFilter.matches(child)) {
						if( indexes != null ){
							indexes[0] = childIndex;
							indexes[1] = i;
						}
						return child;
					}
				}
			}
			// Counts groups only, so indexes[0] is always a group position.
			childIndex++;
		}

		return null;
	}

	/**
	 * Matches on parentIndex, so parentIndex serves as the item's id in every lookup.
	 */
	private MenuItemModel findItemById(final int id, int[] indexes){
		return findItem(new ItemMatcher() {
			@Override
			public boolean matches(MenuItemModel child) {
				return child != null && child.parentIndex == id;
			}
		}, indexes);
	}

	/**
	 * The parent is found by comparing parentData.priority with parentIndex; when none matches,
	 * the item becomes a new top-level group. The return value is the item's position within the
	 * list it joined: a third child returns 2.
	 */
	public synchronized int addItem( ListItemData args ){
		MenuItemModel newItem = new MenuItemModel(args);
		ListItemData parentData = args.parent;
		MenuItemModel parent = null;
		if( parentData != null ){
			parent = findItemById( parentData.priority, null );
		}

		int index = 0;
		if( parent != null ){
			if( parent.children == null ){
				parent.children = new ArrayList<MenuItemModel>();
			}
			parent.children.add(newItem);
			index = parent.children.size();
		} else {
			items.add( newItem );
			index = items.size();
		}
		notifyChanged();
		return index - 1;
	}

	/**
	 * Removes a top-level group together with its children.
	 */
	public synchronized void removeItem( int index ){
		items.remove( index);
		notifyChanged();
	}

	public  synchronized void clearItems(){
		items.clear();
		notifyChanged();
	}

	/**
	 * Returns null when the group has no children list.
	 */
	@Override
	public Object getChild(int groupIndex, int itemIndex) {
		MenuItemModel group = items.get( groupIndex );
		if( group.children != null ) {
			return group.children.get( itemIndex );
		}
		return null;
	}

	/**
	 * Ids come from parentIndex; an out-of-range position falls back to itemIndex.
	 */
	@Override
	public long getChildId(int groupIndex, int itemIndex) {
		if( items.size() > groupIndex ) {
			MenuItemModel group = items.get(groupIndex);
			if( group.children != null && group.children.size() > itemIndex) {
				return group.children.get( itemIndex ).parentIndex;
			}
		}
		return itemIndex;
	}

	/**
	 * Only an ImageButton gets a listener. On click it reads the row's holder from the parent tag
	 * and passes the item's parentIndex when that is 0 or more, otherwise the row position.
	 */
	private void bindExpandButton(View view, final View parent){
		if( view == null ) return;
		if( view instanceof ImageButton){
			((ImageButton)view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( parent.getTag() != null && parent.getTag() instanceof ListItemHolder ){
						ListItemHolder holder = (ListItemHolder)parent.getTag();
						int index = holder.position;
						MenuItemModel item = holder.item;
						if( item != null && item.parentIndex >= 0 ){
							index = item.parentIndex;
						}
						onItemClick( index, parent );
					}
				}
			});
		}
	}

	protected void onItemClick( int position, View view){
		throw null;
	}

	/**
	 * Both branches set colour and underline, because a recycled view may still carry the other
	 * state.
	 */
	private void bindItemView( final MenuItemModel item, final ListItemHolder holder, View view ){
		if (item.hasChildren) {
			holder.titleText.setTextColor(0xf079a9ff);
			holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			holder.titleText.setTextColor(textColor);
			holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}

		// The title is pushed down by a third of the height gap: an icon 48 high beside text 30
		// high gives a top padding of 6.
		if( item.icon != null && holder.iconImage != null) {
			holder.iconImage.setImageBitmap(item.icon.bitmap);
			int iconHeight = item.icon.bitmap.getHeight();
			int textHeight = (int) holder.titleText.getTextSize();
			if( iconHeight > textHeight ){
				holder.titleText.setPadding(2, (iconHeight - textHeight) / 3, 2, 2);
			}
		}

		// An expandable item without an action bitmap shows the stock "more" icon; its height
		// stays 0, so no padding is added.
		if( ( item.action != null || item.expandable ) && holder.actionImage != null ){
			int height = 0;
			int textHeight = (int) holder.titleText.getTextSize();
			if( item.action != null ) {
				holder.actionImage.setImageBitmap(item.action.bitmap);
				height = item.action.bitmap.getHeight();
			} else {
				holder.actionImage.setImageResource(android.R.drawable.ic_menu_more);
			}
			if( height > textHeight ){
				holder.titleText.setPadding(2, (height - textHeight) / 3, 2, 2);
			}
		}
		if( item.text != null && holder.subtitleText != null ){
			holder.subtitleText.setText( item.text );
			holder.subtitleText.setTextColor(textColor);
			// The rating bar is shown only for a level above 0, with a fixed maximum of 3 stars.
			if( holder.ratingBar != null ){
				if( item.level > 0 ){
					holder.ratingBar.setNumStars( 3 );
					holder.ratingBar.setRating( item.level );
					holder.ratingBar.setVisibility( View.VISIBLE );
				} else {
					holder.ratingBar.setNumStars( 3 );
					holder.ratingBar.setVisibility( View.INVISIBLE );
				}
			}
		}

		// Item and id are refreshed on every bind so the expand-button handler sees the row's
		// current item.
		holder.titleText.setText( item.key );
		holder.itemId = item.parentIndex;
		holder.item = item;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View view, ViewGroup parent) {
		ListItemHolder holder = null;
		if( view != null){
			holder = (ListItemHolder)view.getTag();
		}
		// When the group has no children list, the group itself is bound as the row.
		MenuItemModel group = items.get( groupPosition );
		MenuItemModel item = group;
		if( group.children != null ){
			item = group.children.get( childPosition );
		}

		// A recycled view is reused only when its kind matches and, for kind 6, its rating bar's
		// presence still matches level > -1.
		if( holder == null || holder.viewType != item.kind
				|| ( item.kind == 6 && ( holder.ratingBar != null ) != ( item.level > -1 ) ) ) {
			view = createItemView(childPosition, item);
			holder = (ListItemHolder) view.getTag();
			// New child rows are indented by half the icon width, or 16 without an icon: a 40-wide
			// icon gives 20.
			view.setPadding(item.icon != null ? item.icon.getWidth() / 2 : 16, 0, 0, 0);
		} else {
			holder.position = childPosition;
		}
		bindItemView( item, holder, view );
		return (view );
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0 ;
		// Out-of-range groups report no children.
		if(items.size() > groupPosition) {
			MenuItemModel group = items.get(groupPosition);
			if( group.children != null){
				childCount = group.children.size();
			}
		}

		return childCount;
	}

	@Override
	public Object getGroup(int position) {
		return items.get( position );
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	/**
	 * Uses parentIndex as the group id, which hasStableIds relies on.
	 */
	@Override
	public long getGroupId(int position) {
		if(items.size() > position) {
			MenuItemModel item = items.get(position);
			return item.parentIndex;
		}
		return position;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
							 ViewGroup parent) {
		ListItemHolder holder = null;
		if( view != null){
			holder = (ListItemHolder)view.getTag();
		}
		MenuItemModel item = items.get( groupPosition );
		if( holder == null || holder.viewType != item.kind
				|| ( item.kind == 6 && ( holder.ratingBar != null ) != ( item.level > -1 ) ) ) {
			view = createItemView(groupPosition, item);
			holder = ( ListItemHolder ) view.getTag();
		} else {
			holder.position = groupPosition;
		}

		bindItemView( item, holder, view);
		return (view);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Both slots stay -1 when nothing matches; for a top-level match the child slot stays -1.
	 */
	public int[] findIndexes(final int id)	{
		int[] indexes = new int[2];
		indexes[0] = -1;
		indexes[1] = -1;
		findItemById(id, indexes);
		return indexes;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the ListItemData the item was built from, or null when no item has that id.
	 */
	public ListItemData getItemData(int id){
		MenuItemModel model = findItemById( id, null );
		return model != null ? model.source : null;
	}

	public String getItemText(int id){
		MenuItemModel model = findItemById( id, null );
		return model != null ? model.key : null;
	}

	/**
	 * Returns the last list position, not necessarily the insertion index.
	 */
	public synchronized int insertItem( int index, String text, Image image ){
		items.add( index, new  MenuItemModel(text, image));
		notifyChanged();
		return items.size() - 1;
	}


	/**
	 * Matches on parentIndex in groups and then in their children, and replaces the title and
	 * icon. The return value is the group position i, even for a child match, and 0 when nothing
	 * matches.
	 */
	public synchronized int updateItem( int alarmObject, String time, Image icon){
		int retVal = 0;
		for( int i =0, n=items.size(); i<n; i++  ){
			MenuItemModel model =  items.get( i );
			if( model.parentIndex == alarmObject ){
				model.key = time;
				model.icon = icon;
				notifyChanged();
				return i;
			}
			if(model.children != null ){
				for( int j =0, m=model.children.size(); j<m; j++  ){
					MenuItemModel child =  model.children.get(j );
					if( child.parentIndex == alarmObject ){
						child.key = time;
						child.icon = icon;
						notifyChanged();
						return i;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Runs the notification that notifyChanged posted to the host view.
	 */
	@Override
	public void run(){
		notifyDataSetChanged();
	}
}
