/*
 * Holds small helpers: two data holders for info lines and filter profiles, scaled decoding of
 * drawable resources, and a text-entry preference dialog. decodeSampledBitmapFromResource first
 * reads only the image bounds, then asks calculateInSampleSize for a power-of-two reduction that
 * fits the requested height, and finally decodes the scaled bitmap. The dialog stores the typed
 * text as the preference value when the positive button closes it and the change listener accepts
 * it.
 */
package garletec.geo.vertretungsplan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class Tools {
    /**
     * An info line for one day. containsFilter is a case-sensitive substring test on the text
     * only, and an empty filter matches every item.
     */
    public static class InfoItem{
        private String day;
        private String infoText;

        public InfoItem (String infoDay, String text){
            day=infoDay;
            infoText=text;
        }
        public Boolean containsFilter(String filterText){
            return infoText.contains(filterText);
        }
        public String getDay(){
            return day;
        }
        public String getInfoText(){
            return infoText;
        }
    }
    /**
     * Holds the filter settings of one profile as plain fields. The no-argument constructor leaves
     * the strings and the array null and the numbers zero.
     */
    public static class Profile{
        String name;
        long id;
        String lehrerFilter;
        String klassenFilter;
        String[] fachFilter;
        int schulId;

        public Profile(){

        }

        public Profile(String name,long id,String lehrerFilter,String klassenFilter,String[] fachFilter,int schulId){
            this.name=name;
            this.id=id;
            this.lehrerFilter=lehrerFilter;
            this.klassenFilter=klassenFilter;
            this.fachFilter=fachFilter;
            this.schulId=schulId;
        }
    }
    public static class BitmapTools{
        /**
         * Picture kind codes. Values 2 to 7 match the constants of the same names in
         * MainListFragment.
         */
        static final int DOOR=0;
        static final int CLOCK=1;
        static final int VERTRETUNG=2;
        static final int ENTFALL=3;
        static final int RAUMVTR=4;
        static final int TAUSCH=5;
        static final int UNDEFINED=6;
        static final int VERLEGUNG=7;

        public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            // The width target scales with the height: reqWidth = width / (height / reqHeight),
            // with a divisor of at least 1 and integer division. Example: an 800x600 image with
            // reqHeight 160 gives factor 5 and reqWidth 120. The loop doubles 1 to 2 (400 > 160,
            // 300 > 120), then 2 to 4 (200 > 160, 150 > 120), and stops because 400/4 = 100. So 4
            // is returned, and the image decodes at 200x150. An image no taller than reqHeight
            // gets factor 1 and reqWidth = width, and 1 is returned.
            int factor=height/reqHeight;
            factor=factor>1?factor:1;
            int inSampleSize = 1;
            int reqWidth=width/factor;//keep the aspect ratio
            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
        public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills
            // outHeight and outWidth, which calculateInSampleSize then reads.
            options.inJustDecodeBounds = true;
            options.inPurgeable=true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable=true;
            // The second decode loads the pixels, reduced by inSampleSize in each dimension.
            return BitmapFactory.decodeResource(res, resId, options);
        }
    }

    public class CustomPreferences{

        public class AddFilterDialog extends DialogPreference{
            private EditText et;
            private String filterString;


            public AddFilterDialog(Context context,AttributeSet attrs){
                super(context, attrs);
                setPositiveButtonText("Hinzufügen_PL");
                setNegativeButtonText("Abbrechen_PL");

            }

            @Override
            protected View onCreateDialogView() {
                et=new EditText(getContext());
                return et;
            }

            @Override
            protected void onBindDialogView(View v) {
                super.onBindDialogView(v);
            }

            @Override
            protected void onDialogClosed(boolean positiveResult) {
                super.onDialogClosed(positiveResult);
                // On the positive button, the typed text becomes the value. persistString stores
                // it only if callChangeListener returns true, so a listener can reject the change.
                if(positiveResult){
                    if(et.getText().toString()!=null)
                        filterString=et.getText().toString();
                    if (callChangeListener(filterString)) {
                        persistString(filterString);
                    }
                }
            }

            @Override
            protected Object onGetDefaultValue(TypedArray typedArray, int index) {
                // The default value is read from the preference's attributes as a string.
                return typedArray.getString(index);
            }

            @Override
            protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
                if(restoreValue){
                    if (defaultValue==null){
                        getPersistedString("08:00");
                    } else {
                        getPersistedString(defaultValue.toString());
                    }
                } else {
                    defaultValue.toString();
                }
            }
        }
    }

}
