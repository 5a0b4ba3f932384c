package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zentabex.sylhettoday24.R;

import java.util.HashMap;
import java.util.List;

/**
 * @category A {@link CustomDialogListAdapter} class used to create custom array adapter.
 *
 * */
public class CustomDialogListAdapter extends ArrayAdapter<String> {

    /**
     * Maps a row position to its checked state; positions 0 to categories.length minus one always
     * have an entry after the constructor.
     */
    private HashMap<Integer,Boolean> myChecked   = new HashMap<Integer , Boolean>();
    private String[] categories;
    private String[] selectedIds;

    private List<NewsCategory> categoryList;
    private LayoutInflater inflater;

    /**
     * @category A constructor to map all array elements with Layout and to mark the already selected categories.
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * @param resource
     * @param textViewResourceId
     * @param categories an array of {@link String} with the category names to display
     * @param categoryList an array of newsCategory class of {@link List} object
     * @param selectedIdString a dot separated string of the selected category ids
     *
     * */
    public CustomDialogListAdapter(Context context, int resource, int textViewResourceId,
                                   String[] categories, List<NewsCategory> categoryList, String selectedIdString) {


        super(context, resource, textViewResourceId, categories);

        this.categories = categories;
        this.categoryList = categoryList;
        inflater = LayoutInflater.from(context);
        // The dot is escaped because split takes a regular expression. For example "71.123."
        // splits into "71" and "123", and the trailing empty part is dropped.
        selectedIds = selectedIdString.split("\\.");

        //set all the booleans to false
        for (int i = 0; i < categories.length; i++)
        {
            myChecked.put(i, false);
        }

        // Positions in categoryList must line up with positions in categories, because a matching
        // id marks the row with the same index as checked.
        for (int i = 0; i < categoryList.size(); i++)
        {
            for (String id : selectedIds) {
                if (id.equals(categoryList.get(i).getId())) {
                    myChecked.put(i, true);
                }
            }
        }

    }

    /**
     * @category A method used to toggle the checked state of a list item.
     *
     * @param position an int reference of the checked item index in the list
     *
     * */
    public void toggleChecked(int position)
    {
        //here we just change the value of the checkbox
        if ( myChecked.get(position))
        {
            myChecked.put(position, false);
        }
        else
        {
            myChecked.put(position, true);
        }

        //the backing collection has changed we have to tell the Adapter
        notifyDataSetChanged();
    }

    /**
     * @category A method used to get the checked items id, each followed by a dot.
     *
     * @return String
     *
     * */
    public String getCheckedIDs(){

        String checkIds = "";

        // Walks positions in order, so the ids come out in list order. Each id is followed by a
        // dot, for example "71.1483.", and the result is "" when nothing is checked.
        for (int i=0; i<myChecked.size(); i++){

            if(myChecked.get(i)){
                // Assumes categoryList has at least as many entries as myChecked, otherwise get(i)
                // throws.
                checkIds += categoryList.get(i).getId() + ".";
            }
        }

        return checkIds;
    }

    /**
     * @category A method used to create checked text view and set everything to created view.
     *
     * @param parent a reference instance of {@link ViewGroup} used to get the parent ID of View to restore information about the view's hierarchy and location within the grid
     * @param position assign an integer to select the single View of array {@link ViewGroup} holding all views
     * @param convertView  a variable to get a View that displays the data at the specified location in the data set.
     * @return row
     * */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {


        View row = convertView;

        if(row == null){
            row = inflater.inflate(R.layout.dialog_list_single_row, parent, false);
        }

        CheckedTextView text = (CheckedTextView) row.findViewById(R.id.text1);
        text.setText(categories[position]);

        // The null check keeps a recycled row from being unboxed for a position that has no entry.
        Boolean checked = myChecked.get(position);
        if (checked != null) {
            text.setChecked(checked);
        }
        return row;
    }


}
