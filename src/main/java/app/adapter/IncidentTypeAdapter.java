/*
 * Feeds an ExpandableListView with a two-level tree: each IncidentType in the list is a group and
 * the entries of its getSubCategories list are that group's children. Group and child rows are
 * inflated only when no convertView is offered, then reused, and each child's check mark is drawn
 * from the subcategory's isSelected flag at the moment the row is bound. Ids are plain positions,
 * so they do not stay with an item when the list changes.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.model.IncidentType;

import java.util.List;

/**
 * Incident types as groups and their subcategories as children. A child shows its check mark while
 * it is selected; the screen sets the selection and sets a new adapter to redraw.
 */
public class IncidentTypeAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<IncidentType> incidentTypes;

    public IncidentTypeAdapter(Activity activity, List<IncidentType> incidentTypes) {
        this.activity = activity;
        this.incidentTypes = incidentTypes;
    }

    @Override
    public int getGroupCount() {
        return incidentTypes == null ? 0 : incidentTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A type without subcategories has no children.
        List<IncidentType> subCategories = incidentTypes.get(groupPosition).getSubCategories();
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return incidentTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this reads getSubCategories without a null check, so it relies
        // on childPosition being below that count.
        return incidentTypes.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions: group 2 has id 2, and child 0 has id 0 in every group, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView already holds the group layout, so only the name needs resetting.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.rowitem_inc_type_group, parent, false);
        }
        TextView nameText = convertView.findViewById(R.id.rowitem_inc_type_group_tv_name);
        nameText.setText(incidentTypes.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.rowitem_inc_type_child, parent, false);
        }
        IncidentType subCategory = incidentTypes.get(groupPosition).getSubCategories().get(childPosition);
        TextView nameText = convertView.findViewById(R.id.rowitem_inc_type_child_tv_name);
        ImageView checkImage = convertView.findViewById(R.id.rowitem_inc_type_child_iv_check);
        nameText.setText(subCategory.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a row
        // is checked; the visibility is set on every bind because a recycled view may still show
        // an earlier child's mark.
        checkImage.setVisibility(subCategory.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Children must be selectable, or the screen's child click listener is never called.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
