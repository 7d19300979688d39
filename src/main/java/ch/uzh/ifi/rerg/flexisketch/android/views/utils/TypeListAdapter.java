/*
 * Lists the type names of a type library, each row showing the name above a thumbnail of the first
 * element of that type. A long press on a row drags the type name out as plain text. When
 * registered as the library's listener, onChange replaces the rows with the library's current
 * types.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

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
import ch.uzh.ifi.rerg.flexisketch.android.models.util.ConverterBitmap;
import ch.uzh.ifi.rerg.flexisketch.android.views.drag.DragShadowBuilderType;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import java.util.LinkedList;
import java.util.Set;

public class TypeListAdapter extends ArrayAdapter<String> implements IOnChangeListener<TypeLibrary> {
	private LayoutInflater inflater;
	private Controller controller;

	public TypeListAdapter(Context context, Set<String> items, Controller controller) {
		// The names are copied into a list of the adapter's own, which clear and addAll in
		// onChange then change.
		super(context, R.layout.type_list_item, new LinkedList<String>(items));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.controller = controller;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String typeName = this.getItem(position);

		final Holder holder;
		// Rows are recycled: a new row is inflated only when none is handed in, and the Holder in
		// its tag saves looking up the label again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_list_item, parent, false);

			holder = new Holder();
			holder.label = (TextView) convertView.findViewById(R.id.type_list_item_label);

			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		holder.label.setText(typeName);

		// Render the type's preview, the first example of the type, into a drawable
		ITypableElement element = controller.getModel().getTypeLibrary().getFirstElementOfType(typeName);
		Resources resources = getContext().getResources();
		int width = (int) resources.getDimension(R.dimen.type_item_preview_width);
		int height = (int) resources.getDimension(R.dimen.type_item_preview_height);
		// The thumbnail is built anew on each bind. With no element of the type, the image stays
		// null and the row shows only the name.
		final BitmapDrawable image = element == null ? null : ConverterBitmap.getTypeThumbnail(element, width, height, true);

		// Allow the user to start dragging a type
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener is set on every bind, so a recycled row drags its current name and
				// image rather than those of the row it showed before.
				ClipData dragData = ClipData.newPlainText("type", typeName);
				DragShadowBuilderType myShadow = new DragShadowBuilderType(image);
				return v.startDrag(dragData, myShadow, null, 0);
			}
		});

		holder.label.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
		return convertView;
	}

	@Override
	public void onChange(TypeLibrary model) {
		// Replaces all rows with the library's current types, in the order the library returns
		// them.
		clear();
		addAll(model.getAvailableTypes());
		this.notifyDataSetChanged();
	}

	private class Holder {
		public TextView label;
	}
}
