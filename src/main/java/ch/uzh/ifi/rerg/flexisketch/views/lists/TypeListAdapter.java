/*
 * Supplies the type list's rows, one per type name, each showing the name with a preview thumbnail
 * above it. A long press on a row starts a drag whose plain-text clip is labelled "type" and holds
 * the name, matching what the editor's drag listener accepts. As a listener on the type library,
 * it replaces its items with the library's available types whenever the library changes.
 */
package ch.uzh.ifi.rerg.flexisketch.views.lists;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.views.drag.DragShadowBuilderType;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TypeListAdapter extends ArrayAdapter<String> implements OnChangeListener<TypeLibrary> {
	private LayoutInflater inflater;

	public TypeListAdapter(Context context, Set<String> items) {
		// The set is copied into a LinkedList, giving the adapter a mutable list that clear and
		// addAll in onChange can change.
		super(context, R.id.main_typelist_list, new LinkedList<String>(items));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String typeName = this.getItem(position);

		final Holder holder;
		// Rows are recycled: a row is inflated and its label cached in a Holder tag only when no
		// old view is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_list_item, parent, false);

			holder = new Holder();
			holder.label = (TextView) convertView.findViewById(R.id.type_list_item_label);

			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		holder.label.setText(typeName);

		// Render the type's preview into a drawable
		final IElement.TypeableElement element;
		// The preview comes from the first symbol stored under this name; when getSymbols returns
		// null the name is looked up as a link type, whose list must then hold at least one
		// element.
		List<IElement.TypeableElement> list = TypeLibrary.getLibrary().getSymbols(typeName);
		if (list != null)
			element = list.get(0);
		else
			element = TypeLibrary.getLibrary().getLinks(typeName).get(0);
		Resources resources = getContext().getResources();
		// Thumbnail size comes from dimension resources, truncated to whole pixels.
		int width = (int) resources.getDimension(R.dimen.type_item_preview_width);
		int height = (int) resources.getDimension(R.dimen.type_item_preview_height);
		final BitmapDrawable image = element.getTypeThumbnail(width, height);

		// Allow the user to start dragging a type
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipData dragData = ClipData.newPlainText("type", typeName);
				DragShadowBuilderType myShadow = new DragShadowBuilderType(image);
				return v.startDrag(dragData, myShadow, null, 0);
			}
		});

		// Places the thumbnail above the label text.
		holder.label.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
		return convertView;
	}

	@Override
	public void onChange(TypeLibrary model) {
		// Rebuilds the items from the library's current types, then refreshes the views.
		clear();
		addAll(model.getAvailableTypes());
		this.notifyDataSetChanged();
	}

	private class Holder {
		public TextView label;
	}
}
