package com.ixravex.app.View;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixravex.app.R;

/**
 * A custom rating bar which supports both fractional display and touch input.
 */
public class ColoredRatingBar extends View {
	public interface OnRatingBarChangeListener {
		/**
		 * Notification that the rating has changed.
		 */
		void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromTouch);
	}
	
	private static final int DEFAULT_TYPE = 0;
	
	private int         numStars    = 5;
    
	// Spacing in pixels between stars
	private int         starSpacing = 0;
    
	// Current rating, capped at numStars
	private float       rating      = 0f;
	// Rating under the last touch point
	private float       pendingRating;
	private boolean     indicator	= false;
	boolean     shopStyle     = false;
	private int type = DEFAULT_TYPE;
	/**
	 * Pointer to the listener object.
	 */
	private OnRatingBarChangeListener       listener;
	
	Bitmap[] starBitmaps;
    Context  context;
    
    Bitmap emptyStar;
    
	public ColoredRatingBar (Context context, AttributeSet attr) {
		this(context, attr, R.attr.coloredRatingBarStyle);
	}
	
	/**
	 * shopStyle must be read before loadStarBitmaps, which picks the bitmaps based on it.
	 */
	public ColoredRatingBar (Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
        
        // Load settings.

	    TypedArray a =
	       context.obtainStyledAttributes(attr, R.styleable.ColoredRatingBar, defStyle, 0);
	    boolean indicator = a.getBoolean(R.styleable.ColoredRatingBar_indicator, false);
	    // The default of -1 is stored as is, because setRatingAndNotify caps only the upper end.
	    // No listener is set yet, so nothing is notified.
	    float rating = a.getFloat(R.styleable.ColoredRatingBar_rating, -1f);
	    int type = a.getInt(R.styleable.ColoredRatingBar_type, DEFAULT_TYPE);
	    starSpacing = a.getDimensionPixelSize(R.styleable.ColoredRatingBar_starspacing, 0);
	    shopStyle = a.getBoolean(R.styleable.ColoredRatingBar_shopStyle, false);
	    a.recycle();
	    
	    setIndicator(indicator);
	    setRating(rating);
	    setType(type);
	    
	    loadStarBitmaps(context);
	}
	
	/**
	 * Returns a rating (not limited to whole integer values) based on how
	 * far along the rating bar the given pixel location is.
	 * @param pixel The number of pixels along the x-axis.
	 * @return The rating that corresponds to the pixel.
	 */
	private float pixelToRating(float pixel) {
		// Getting the pixel location of the star and dividing it by the width of a star and its
		// spacing gives us the rating (not floored to an integer), as onDraw places the stars.
		// With 40 px stars and no spacing, x = 100 gives 2.5.
		float rating = pixel / (emptyStar.getWidth() + starSpacing);
		return Math.min(Math.max(rating, 0), numStars);
	}
		
	/**
	 * Loads the full and empty star images.
	 */
	private void loadStarBitmaps(Context context) {
		// Load the full and empty stars
	    this.context = context;
		Resources resources = getResources();
		
		int emptyStarId;
		if(!shopStyle){
			// All three band entries use the same bitmap; getRatedStar chooses among them by
			// rating.
			starBitmaps =  new Bitmap[]{
                    BitmapFactory.decodeResource(resources, R.drawable.star_small_red),
                    BitmapFactory.decodeResource(resources, R.drawable.star_small_red),
                    BitmapFactory.decodeResource(resources, R.drawable.star_small_red)
            };
			emptyStarId = R.drawable.star_small_empty;
		}else{
			starBitmaps =  new Bitmap[]{
                    BitmapFactory.decodeResource(resources, R.drawable.shop_star_full),
                    BitmapFactory.decodeResource(resources, R.drawable.shop_star_full),
                    BitmapFactory.decodeResource(resources, R.drawable.shop_star_full)
            };
			emptyStarId = R.drawable.shop_star_empty;
		}
		emptyStar = BitmapFactory.decodeResource(resources, emptyStarId);
	}
	
	private void drawStar(Canvas canvas, int index) {
		Bitmap ratedStar = getRatedStar();
		float difference = this.rating - index;
		
		// The first star is always drawn whole, using whatever getRatedStar returns. That is the
		// empty star when the rating is below 1.
		if(index == 0){
			// for first star
			canvas.drawBitmap(ratedStar, ratedStar.getWidth() * index, 0, null);
			return;
		}
		
		// A rating of exactly index + 1 falls to the partial branch with a difference of 1, which
		// draws the star full and returns before drawing any empty part.
		if(index + 1 < rating){
			// for full star
			canvas.drawBitmap(ratedStar, (ratedStar.getWidth() + starSpacing) * index, 0, null);
		}
		else if(difference > 0 && difference <= 1){
			// for the rated star
			int emptyPartitionWidth = ratedStar.getWidth() - (int) (ratedStar.getWidth() * difference);	//width of empty partition of the rated star
			// With a rating of 2.3 and index 2, the difference is 0.3; for a 40 px star the full
			// part is 12 px and the empty part is 28 px.
			int fullPartitionWidth = ratedStar.getWidth() - emptyPartitionWidth;
			int fullPartitionHeight = ratedStar.getHeight();

			// Draw full star
	        if ( fullPartitionWidth > 0 )
			    canvas.drawBitmap(Bitmap.createBitmap (ratedStar, 0, 0, fullPartitionWidth, fullPartitionHeight), (ratedStar.getWidth() + starSpacing) * index, 0, null);
			
			// Draw empty star
			if (emptyPartitionWidth <= 0)
			    return;
			// The empty part is cut from emptyStar at the same x, so both bitmaps must have the
			// same size.
			Bitmap emptyPartition = Bitmap.createBitmap (emptyStar, fullPartitionWidth, 0, emptyPartitionWidth, fullPartitionHeight);
			canvas.drawBitmap(emptyPartition, (ratedStar.getWidth() + starSpacing) * index + fullPartitionWidth, 0, null);
		}
		else{
			// Draw empty star
			canvas.drawBitmap(emptyStar, (emptyStar.getWidth() + starSpacing) * index, 0, null);
		}
	}
	
	private Bitmap getRatedStar(){
		// The bands are: below 1, 1 to 1.6, 1.6 to 3.2, and above 3.2.
		if (rating < 1){
		    return emptyStar;
		}
		else if (rating <= 1.6f) {
			return starBitmaps[0];
		}
		else if (rating <= 3.2f){
			return starBitmaps[1];
		}
		else{
			return starBitmaps[2];
		}
	}
	
	/**
	 * One of the measure specs has told us the CONTENT size. The 
	 * MeasureSpec's received by onMeasure() are a requirements.
	 * The job of this method is to examine our desired content
	 * size and these spec's, then determine the ideal View size. 
	 * The resolved size is returned.
	 */
	public int resolveMeasuredSize(int defSize, int measureSpec, int childMeasuredState) { 
		int specSize = MeasureSpec.getSize(measureSpec); 
		int specMode = MeasureSpec.getMode(measureSpec); 
		int resultSize = 0; 

		switch (specMode) { 
		case MeasureSpec.EXACTLY:
			resultSize = specSize; 
			break; 
		case MeasureSpec.UNSPECIFIED: 
			resultSize = defSize; 
			break; 
		case MeasureSpec.AT_MOST: 
			if (specSize < defSize) { 
				// A spec smaller than the wanted size is used, with the too-small flag set for the
				// parent.
				resultSize = specSize | MEASURED_STATE_TOO_SMALL; 
			} else { 
				resultSize = defSize; 
			} 
		} 

		return resultSize | (childMeasuredState & MEASURED_STATE_MASK); 
	}
	
	/**
	 * Sets the rating to the given value.
	 * @param rating
	 */

	void setRatingAndNotify(float rating, boolean fromTouch) {
		// Only the upper end is capped; negative values are kept.
		this.rating = rating > numStars ? numStars : rating;
		invalidate();
		
		notifyRatingChanged(fromTouch);
	}
	
	/**
	 * Notifies the listener that the rating has changed. 
	 * @param fromTouch
	 */
	void notifyRatingChanged(boolean fromTouch){
		if (listener != null) {
			listener.onRatingChanged(this, getRating(), fromTouch);
		}
	}

	//Boilerplate getters and setters

	public int getNumStars() {
		return numStars;
	}
	public OnRatingBarChangeListener getOnRatingBarChangeListener() {
		return listener;
	}
	public float getRating() {
		return rating;
	}
	public int getType(){
		return type;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < numStars; i++) {
			drawStar(canvas, i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (emptyStar != null) {
			// Sub-class measures itself based on its content
			int desiredWidth = numStars * emptyStar.getWidth() + 4 * starSpacing;
			int desiredHeight = emptyStar.getHeight();
			
			int measureWidth = resolveMeasuredSize(desiredWidth, widthMeasureSpec, 0);
			int measureHeight = resolveMeasuredSize(desiredHeight, heightMeasureSpec, 0);
			
			setMeasuredDimension(measureWidth, measureHeight);
		}
	}
	
	/**
	 * Indicator-only bars ignore touches; otherwise the rating follows
	 * the touch point in whole stars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (indicator){
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			pendingRating = pixelToRating(event.getX());
			// Touch input snaps up to the touched star. x = 100 with 40 px stars gives 3.
			float newRating = (float) Math.ceil(pendingRating);
			if (newRating != rating){
				setRatingAndNotify(newRating, true);
			}
			break;
		default:	  
			break;
		}
        // Returning true keeps MOVE and UP events coming after an unhandled DOWN.
        return true;
    }

	public void setIndicator(boolean indicator){
		this.indicator = indicator;
	}
	public void setNumStars(int numStars){ 
		this.numStars = numStars;
		invalidate();
	}
	
	public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
		this.listener = listener;			
	}

	public void setRating(float rating){ 
		setRatingAndNotify(rating, false);
	}

	public void setType(int type){
		this.type = type;
	}
}
