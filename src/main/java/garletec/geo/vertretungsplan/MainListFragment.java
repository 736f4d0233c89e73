/*
 * Shows substitution entries followed by info entries in one list, with an icon for each entry row
 * that depends on its kind. The host activity passes both lists in through setItems before the
 * activity is created. onActivityCreated then either builds the adapter or shows the empty text.
 * MyListAdapter maps positions 0 to vItems.size()-1 to VertretungsplanItem rows and the remaining
 * positions to info rows, and getBitmap decodes each kind's icon once and reuses it. Clicks reach
 * the attached activity through OnFragmentInteractionListener, carrying the combined position and
 * whether the row was an entry.
 */
package garletec.geo.vertretungsplan;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class MainListFragment extends Fragment implements AbsListView.OnItemClickListener {

    // Photos
    Bitmap entfallBitmap;
    /**
     * These fields form an icon cache per kind that getBitmap fills lazily. Each stays null until
     * its kind is first drawn, and then keeps the size decoded for the height of that first call.
     */
    Bitmap verlegungBitmap;
    Bitmap tauschBitmap;
    Bitmap vertretungBitmap;
    Bitmap raumVtrBitmap;
    Bitmap undefinedBitmap;
    Bitmap infoBitmap;

    //ints for better understanding
    static final int UNDEFINED=6;
    /**
     * Kind codes as returned by VertretungsplanItem.getPicture(), which getBitmap switches on.
     * Codes 2 to 7 have the same values as the constants of the same names in Tools.BitmapTools.
     */
    static final int TAUSCH=5;
    static final int RAUMVTR=4;
    static final int ENTFALL=3;
    static final int VERTRETUNG=2;
    static final int VERLEGUNG=7;
    static final int INFO=8;

    /**
     * Entry rows are shown first and the info rows in iItems follow them. Both lists must be
     * non-null once an adapter exists, because the adapter reads their sizes on every call.
     */
    List<VertretungsplanItem> vItems;
    List<Tools.InfoItem> iItems;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private MyListAdapter mAdapter;

    public static MainListFragment newInstance() {
        return new MainListFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MainListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An adapter is built only when both lists were set and at least one of them holds
        // something. For example, an empty vItems with 2 info entries still builds it. A later
        // call to setItems does not build an adapter by itself.
        if (vItems == null||iItems==null) {
            setEmptyText("Nichts da");
        } else {
            if (vItems.size() > 0 || iItems.size()>0)
                setAdapter();
            else
                setEmptyText("Nichts da");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vertretungsplanitem_list, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast enforces the listener contract. An activity without the interface fails
            // here with a message naming it, not later on the first click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detaching are dropped by the null check in
        // onItemClick.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the combined list position, so for an info row the listener must subtract
        // vItems.size() to index into iItems. View type 0 marks an entry row.
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(position,mAdapter.getItemViewType(position)==0);
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Relies on mListView, which is set in onCreateView, so this must not be called before the
        // view exists.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Replaces both lists by reference. An existing adapter reads the new lists directly and is
     * only told to redraw. Without an adapter, the lists wait for onActivityCreated or setAdapter.
     */
    public void setItems(List<VertretungsplanItem> vItems, List<Tools.InfoItem> infoItems) {
        this.vItems = vItems;
        iItems=infoItems;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new adapter over the current lists. It needs an attached activity for the inflater,
     * and both lists must be non-null.
     */
    public void setAdapter() {
        mAdapter = new MyListAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns the icon for a kind code, decoding it at most once per kind, so the height of the
     * first call fixes the decoded size for later rows. Codes without a case get the undefined
     * icon, which is decoded anew on every call and not cached.
     */
    private Bitmap getBitmap(int kind, int height){
        Bitmap bmp=null;
        switch(kind){
            case VERTRETUNG:
                if(vertretungBitmap==null)
                    vertretungBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.vertretung, height);
                bmp=vertretungBitmap;
                break;
            case VERLEGUNG:
                if(verlegungBitmap==null)
                    verlegungBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.verlegung, height);
                bmp=verlegungBitmap;
                break;
            case ENTFALL:
                if(entfallBitmap==null)
                    entfallBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.entfall, height);
                bmp=entfallBitmap;
                break;
            case RAUMVTR:
                if(raumVtrBitmap==null)
                    raumVtrBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.raum_vtr, height);
                bmp=raumVtrBitmap;
                break;
            case INFO:
                if(infoBitmap==null)
                    infoBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.info, height);
                bmp=infoBitmap;
                break;
            case TAUSCH:
                if(tauschBitmap==null)
                    tauschBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.tausch, height);
                bmp=tauschBitmap;
                break;
            case UNDEFINED:
                if(undefinedBitmap==null)
                    undefinedBitmap= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.undefined, height);
                bmp=undefinedBitmap;
                break;
            default:
                //Just to be sure to aviod a nullpointer
                bmp= Tools.BitmapTools.decodeSampledBitmapFromResource(getResources(), R.drawable.undefined, height);
        }
        return bmp;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int position,boolean isVItem);
    }

    /**
     * Uses two view types so that recycled entry rows are only reused for entry rows. With 3
     * entries and 2 infos, getCount is 5: positions 0 to 2 are type 0, and positions 3 and 4 are
     * type 1, reading iItems index 0 and 1.
     */
    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Typeface tf;

        MyListAdapter() {
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getItemViewType(int position){
            // position <= size-1 is the same test as position < size. With an empty vItems, every
            // position is type 1.
            return position<=vItems.size()-1?0:1;
        }

        @Override
        public int getViewTypeCount(){
            return 2;
        }

        @Override
        public int getCount() {
            return vItems.size() + iItems.size();
        }

        @Override
        public String getItem(int position) {
            if(position<=vItems.size()-1)
                return vItems.get(position).toString();
            else
                return iItems.get(position - vItems.size()).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=null;
            // The font is loaded from the app's assets once per adapter and reused for every row.
            if(tf==null)
                tf = Typeface.createFromAsset(getActivity().getAssets(),"roboto.ttf");
            float sc = getResources().getDisplayMetrics().density;
            // The icon target height is 80 dp in pixels, for example 160 px at density 2.0, and is
            // passed to getBitmap for decoding.
            int height=(int)(80*sc);

            if(position<=vItems.size()-1){
                // Entry rows reuse convertView when one is given. Because of the two view types,
                // it always comes from an entry row layout.
                view=convertView;
                if (view == null)
                    view = mInflater.inflate(R.layout.vertretungsplan_item, parent, false);

                VertretungsplanItem item = vItems.get(position);

                TextView tv=((TextView) view.findViewById(R.id.firstText));
                tv.setText(item.getFirstText());
                TextView tv1=((TextView) view.findViewById(R.id.secondText));
                tv1.setText(item.getSecondText());
                TextView tv2=((TextView) view.findViewById(R.id.classText));
                tv2.setText(item.getSchoolClasses());

                tv.setTypeface(tf);
                tv1.setTypeface(tf);
                tv2.setTypeface(tf);

                ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
                imageView.setImageBitmap(getBitmap(item.getPicture(), height));

            } else {
                // Info rows inflate a new layout on each call.
                view=mInflater.inflate(R.layout.item_info,parent,false);
                Tools.InfoItem infoItem=iItems.get(position-vItems.size());
                TextView infoTextTV=(TextView)view.findViewById(R.id.infoText);
                infoTextTV.setTypeface(tf);
                infoTextTV.setText(infoItem.getInfoText());
                TextView dayTV=(TextView)view.findViewById(R.id.infoDayView);
                dayTV.setTypeface(tf);
                dayTV.setText(infoItem.getDay());
            }
            return view;
        }
    }
}
