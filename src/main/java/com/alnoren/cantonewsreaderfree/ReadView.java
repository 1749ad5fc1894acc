/*
 * Draws one news article as a zoomable page of Chinese tokens and opens a definition box under a
 * tapped word. onDraw lays out the optional image, then the headline, then the body. It records
 * each token's Rect in tokenMaps for hit-testing and adds the time between draws to today's
 * reading total. Pinches scale fontSize. Single-finger taps select a word through lookUpWord, and
 * taps in the box pick one character for its own lookup. Text that runs past contentHeight raises
 * it and requests a new layout.
 */
package com.alnoren.cantonewsreaderfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.alnoren.cantonews.data.Database;
import com.alnoren.cantonews.data.NewsItem;
import com.alnoren.cantonews.data.Token;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReadView extends View implements ImageLoadingListener {
	/**
	 * Text size in pixels for body tokens. It starts from Settings times screen dpi, is multiplied
	 * by each pinch factor, and has no bound.
	 */
	private float fontSize;
	
	private NewsItem itemThatIsRead;
	
	/**
	 * Article image set by onLoadingComplete; while it is null, onDraw keeps requesting it.
	 */
	private Bitmap image = null;
	
	private Rect bounds = new Rect();
	
	/**
	 * Shared by the background, the article text and the selection outline, so its colour, style
	 * and size are set before each use.
	 */
	private Paint paint = new Paint();
	
	private Database database;
	
	private TermSelectedCallback selectedCallback;
	
	/**
	 * Time of the previous onDraw in milliseconds; -1 until the first draw, which therefore adds
	 * no reading time.
	 */
	private long lastDrawTime = -1;
	
	private Paint bluePaint = new Paint();
	
	private Paint redPaint = new Paint();
	
	private Paint blackPaint = new Paint();
	
	private Token selectedToken;
	
	private Token innerToken;
	
	/**
	 * Index of the character picked inside the box, or -1 while the whole word is shown.
	 */
	private int selectedIdxInBox;
	
	private Rect selectedTokenRect;
	
	/**
	 * Tallest glyph height seen by any drawText call; it only grows, and it sizes the box rows and
	 * the character cells.
	 */
	private float maxHeight = -1;
	
	private int width;
	
	private float height;
	
	private Rect innerTextRect;
	
	private Rect wordDefinitionBox;
	
	private ScaleGestureDetector mScaleDetector;
	
	/**
	 * Height reported by onMeasure; it starts at the screen height in pixels and is raised when
	 * drawn text runs below it.
	 */
	private float contentHeight;
	
	private SharedPreferences sharedpreferences;
	
	private boolean pinched;
	
	public ReadView(Context context, AttributeSet attrs) {
		super(context);
		
		this.sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		DisplayMetrics met = this.getContext().getApplicationContext().getResources().getDisplayMetrics();

		this.contentHeight = met.heightPixels;		
		
		// The context must be an Activity whose intent holds the NewsItem under SELECTEDNEWS; any
		// other context fails this cast.
		Activity ac = (Activity) context;
		this.itemThatIsRead = (NewsItem) ac.getIntent().getSerializableExtra("SELECTEDNEWS");
		
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
			
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}
			
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				
				Log.d(this.getClass().getName(), "zoom ongoing, scale: " + detector.getScaleFactor());
				
				// Example: fontSize 47.68 with a factor of 1.1 becomes about 52.45, and repeated
				// pinches compound.
				ReadView.this.fontSize = ReadView.this.fontSize * detector.getScaleFactor();
				
				ReadView.this.invalidate();
				
				// The next factor is then measured from this event's span.
				return true;
			}
		});

		// Example: 0.149 at 320 dpi gives 47.68 px, and at 480 dpi it gives 71.52 px.
		this.fontSize = Settings.getFontSize() * met.densityDpi;
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(options).build();

		ImageLoader.getInstance().init(config);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

		// Defaults to true so ACTION_DOWN is consumed; returning false there would keep the rest
		// of the gesture, including the ACTION_UP that selects a word, from this view.
		boolean retval = true;

		// Multi-finger gestures go only to the pinch detector. Only single-finger touches can
		// select words, and the last finger of a pinch lifting is no tap.
		if (event.getPointerCount() > 1) {
			this.pinched = true;
			retval = mScaleDetector.onTouchEvent(event);
		} else if (this.pinched) {
			this.pinched = event.getActionMasked() == MotionEvent.ACTION_MOVE;
		} else {

			int[] location = new int[2];
			this.getLocationOnScreen(location);

			// Raw screen coordinates minus the view's on-screen origin give view coordinates in
			// the same space as the Rects recorded by drawText.
			int x = (int) event.getRawX();
			x = x - location[0];
			int y = (int) event.getRawY();
			y = y - location[1];

			// While a word is selected, taps inside its box never reach lookUpWord, so they cannot
			// replace the selection.
			if (this.selectedToken != null && this.isInsideWordBox(x, y) == true) {
				this.handleInsideWordBoxEvent(event.getAction(), x, y);
				this.invalidate();
				return true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Log.d(this.getClass().getName(), "Touch up");

				this.lookUpWord(x, y);
				
				return true;

			case MotionEvent.ACTION_CANCEL:
				Log.d(this.getClass().getName(), "Touch ACTION_CANCEL");
				break; // Do nothing.
			}
			this.invalidate();
		}

		return retval;
	}

    /**
     * Only ACTION_UP acts. Each character cell is 1.5 × maxHeight wide, as drawTokenInBox draws
     * it. With maxHeight 40, a tap 130 px right of the strip's left edge gives 130 / 60 = 2.17, so
     * character 2 is looked up alone and its reading replaces the word's. A tap elsewhere in the
     * box clears the selection.
     */
    private void handleInsideWordBoxEvent(int action, float x, float y) {
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (this.innerTextRect.contains((int) x, (int) y) == true) {
				float dist = x - this.innerTextRect.left;
				float idx = dist / (this.maxHeight * 1.5f);
				this.selectedIdxInBox = (int) idx;

				String token = this.selectedToken.getChineseText();
				String searchFor = "" + token.charAt(this.selectedIdxInBox);
				this.innerToken = Database.Instance(null).lookUpTerm(searchFor);
				this.invalidate();
			} else {
				this.selectedToken = null;
				this.invalidate();
			}
			break;
		}
	}

	private boolean isInsideWordBox(float x, float y) {
		return this.wordDefinitionBox.contains((int) x, (int) y);
	}
	
	
	/**
	 * Starts from a cleared selection, so a tap on no word, or on a word that cannot be looked up,
	 * closes any open box. The first Rect from the last draw that contains the point wins.
	 */
	private void lookUpWord(int x, int y) {

		Set<Rect> rects = this.tokenMaps.keySet();
		Iterator<Rect> iter = rects.iterator();
		
		this.selectedToken = null;
		this.innerToken = null;
		this.selectedIdxInBox = -1;
		
		while(iter.hasNext()) {
			Rect r = iter.next();
			
			if(r.contains(x, y) == false) {
				continue;
			}

			Token token = this.tokenMaps.get(r);
			
			if (token.isCanBeLookedUp()) {
				this.selectedToken = token;
				this.selectedTokenRect = r;
				Database.wordHasBeenLookedUp(this.selectedToken.getChineseText());
			}
			
			this.invalidate();
			return;
		}
			
		this.invalidate();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// 100 px is used only when the parent gives no exact width. The desired height is never
    	// used, because the height is replaced by contentHeight below.
    	int desiredWidth = 100;
        int desiredHeight = 100;

    	// Retrieve the values from the measure spec
        // used by the parent.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            this.width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            this.width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            this.width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
        	this.height = this.contentHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
        	this.height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
        	this.height = desiredHeight;
        }

        // the height always follows the drawn content
        this.height = this.contentHeight;
        // Because height always equals contentHeight, the requestLayout calls in drawText and
        // drawEnglishDefinition end here and give the view its taller size.
        this.setMeasuredDimension(this.width, (int) this.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The gap since the previous draw counts as reading time, but a gap over 15 s adds
        // nothing, so idle time on screen is not counted.
        if(this.lastDrawTime != -1) {
        	
        	long diffTime = System.currentTimeMillis() - this.lastDrawTime;
        	
        	// if more then 15 seconds have passed, cap to 0
        	if(diffTime > (15 * 1000)) {
        		diffTime = 0;
        	} 
        	
        	long millisBefore = Database.Instance(this.getContext()).getMillisReadToday();
        	long millisAfter = Database.Instance(this.getContext()).increaseReadToday(diffTime);
        	// notify each time another 5 minutes of reading is reached
        	if((millisBefore / (5 * 1000 * 60)) != (millisAfter / (5 * 1000 * 60))) {

        		// Example: 299,000 ms before and 301,000 ms after fall in 5-minute blocks 0 and 1,
        		// so a toast reports 301,000 / 60,000 = 5 minutes.
        		long minutes = millisAfter / (1000 * 60);
        		Toast.makeText(this.getContext().getApplicationContext(), 
    					"You have studied " + minutes + " minutes today", Toast.LENGTH_LONG).show();
        	}
        }
        
        this.lastDrawTime = System.currentTimeMillis();
    	
    	// Refilled by drawText, so taps are matched only against the positions drawn in this
    	// frame.
    	this.tokenMaps.clear();
    	
    	float currentX = 20.0f;
    	float currentY = 40.0f;
    	
    	// main background
    	paint.setColor(Color.WHITE);
    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawPaint(paint);
    	
    	
    	if(this.selectedToken != null) {
    		paint.setColor(Color.GRAY);	
    	} else {
    		paint.setColor(Color.BLACK);
    	}
    	
    	paint.setStyle(Paint.Style.FILL);
    	
    	if(this.getItemThatIsRead().isFetched() == true) {
    		if (this.itemThatIsRead.getImageUrl() != null) {

				if (this.image == null) {
					ImageLoader.getInstance().loadImage(this.itemThatIsRead.getImageUrl(), this);
				}
			}
			
			if (this.image != null) {
				Rect sizeToDraw = new Rect();
				sizeToDraw.left = 0;
				sizeToDraw.top = 0;
				sizeToDraw.right = this.image.getWidth();
				sizeToDraw.bottom = this.image.getHeight();
				
				Rect drawTo = new Rect();
				
				drawTo.left = (int) currentX;
				drawTo.top = (int) currentY;
				drawTo.right = this.width - 20;
				
				// Scaled to the content width while keeping the aspect ratio. Width 1080 and a
				// 640×360 image give h = 1040 × 0.5625 = 585, so the text starts at 40 + 20 + 585
				// = 645.
				float hwratio = this.image.getHeight() /  (float) this.image.getWidth();
				
				float h = (int) ((this.width - 40) * hwratio); 
				
				drawTo.bottom = (int) (currentY + h);
			
				canvas.drawBitmap(this.image, sizeToDraw, drawTo, paint);
				
				currentY = currentY + 20.0f + h;
			}
    		
	    	currentY = this.drawText(canvas,
	    			currentX, currentY,
	    			this.itemThatIsRead.getHeadlineTokens(), true);
	    	
	    	currentX = 20.0f;
	    	
	    	currentY = this.drawText(canvas,
	    			currentX, currentY,
	    			this.itemThatIsRead.getBodyTokens(), false);
	    	
	    	
	    	if(this.selectedToken != null) {
	    		// The outline is grown 4 px on each side and drawn without its bottom edge, so it
	    		// opens into the box below.
	    		Rect r = new Rect(this.selectedTokenRect);
	    		r.top = r.top - 4;
	    		r.bottom = r.bottom + 4;
	    		r.left = r.left - 4;
	    		r.right = r.right + 4;
	    		
	    		paint.setColor(Color.BLUE);
	    		paint.setStrokeWidth(5);
	    		paint.setStyle(Paint.Style.STROKE);
	    		
	    		canvas.drawLine(r.left,r.top,r.right,r.top, paint);
	    		canvas.drawLine(r.left,r.top,r.left,r.bottom, paint);
	    		canvas.drawLine(r.right,r.top,r.right,r.bottom, paint);
	    		
	    		
	    		Rect displayRect = new Rect();
	    		
	    		Paint whitePaint = new Paint();
	    		whitePaint.setStyle(Paint.Style.FILL);
	    		whitePaint.setColor(Color.WHITE);
	    		
	    		// Definitions are split on '/' into one line each, and a picked character's
	    		// definition replaces the word's.
	    		String[] definitionLines = this.selectedToken.getEnglish().split("\\/");
	    		
	    		if(this.innerToken != null) {
	    			definitionLines = this.innerToken.getEnglish().split("\\/");
	    		}
	    		
	    		// The box spans the width less maxHeight on each side and is maxHeight × (lines +
	    		// 3) tall. For example, maxHeight 40 and two lines give 200 px.
	    		displayRect.left = (int) this.maxHeight;
	    		displayRect.right = this.width - (int) maxHeight;
	    		displayRect.top = r.bottom;
	    		displayRect.bottom = r.bottom + (int) (this.maxHeight * (definitionLines.length + 3));
	    		
	    		
		    	canvas.drawRect(displayRect, whitePaint);
	    		
	    		// The top edge is drawn in two parts that skip the span under the word, which
	    		// joins the box to the outline.
	    		canvas.drawLine(displayRect.left,displayRect.top,r.left,displayRect.top, paint);
	    		canvas.drawLine(r.right,displayRect.top,displayRect.right,displayRect.top, paint);
	    		canvas.drawLine(displayRect.left,displayRect.top,displayRect.left,displayRect.bottom, paint);
	    		canvas.drawLine(displayRect.right,displayRect.top,displayRect.right,displayRect.bottom, paint);
	    		canvas.drawLine(displayRect.left,displayRect.bottom,displayRect.right,displayRect.bottom, paint);
	    		
	    		canvas.drawLine(r.left,r.top,r.left,r.bottom, paint);
	    		canvas.drawLine(r.right,r.top,r.right,r.bottom, paint);
	    		
	    		this.wordDefinitionBox = displayRect;
	    		
	    		this.drawTokenInBox(canvas, displayRect);
	    		
	    		this.drawJyutping(canvas, displayRect);

	    		this.drawEnglishDefinition(canvas, displayRect, definitionLines);
	    	}

    	}
    }
    
    /**
     * Line i sits at maxHeight × (i + 3.3) below the box top. If the last line passes
     * contentHeight, the view grows to 50 px below it and is laid out again.
     */
    private void drawEnglishDefinition(Canvas canvas, Rect displayRect, String[] definitionLines) {
    	float lastLineY = 0;
    	blackPaint.setColor(Color.BLACK);
    	blackPaint.setTextSize(this.fontSize * 0.7f);
		
		for(int i = 0; i < definitionLines.length; i++) {
			String line = definitionLines[i];
			
			canvas.drawText(line,
					displayRect.left + this.maxHeight,
					displayRect.top + (this.maxHeight * (i + 3.3f)),
					blackPaint);
			
			lastLineY = displayRect.top + (this.maxHeight * (i + 3.3f));
		}
		
		if(lastLineY > this.contentHeight) {
			this.contentHeight = lastLineY + 50;
			this.requestLayout();
		}
    	
    }
    
    
    /**
     * Draws the reading in red at full size on the row at 2.3 × maxHeight, using the picked
     * character's reading once one is chosen.
     */
    private void drawJyutping(Canvas canvas, Rect displayRect) {
    	redPaint.setStyle(Paint.Style.FILL);
    	redPaint.setColor(Color.RED);
		redPaint.setTextSize(this.fontSize);
		
		if(this.innerToken == null) {
		
		canvas.drawText(this.selectedToken.getJyutping(),
				displayRect.left + this.maxHeight,
				displayRect.top + (this.maxHeight * 2.3f),
				redPaint);
		} else {
			canvas.drawText(this.innerToken.getJyutping(),
					displayRect.left + this.maxHeight,
					displayRect.top + (this.maxHeight * 2.3f),
					redPaint);	
		}
    }
    
    /**
     * Draws one character per 1.5 × maxHeight cell, so a tap maps to an index by division. With no
     * pick, every character is blue; otherwise only the picked one is blue.
     */
    private void drawTokenInBox(Canvas canvas, Rect displayRect) {
    	
    	bluePaint.setStyle(Paint.Style.FILL);
		
		if(this.selectedIdxInBox == -1) {
			bluePaint.setColor(Color.BLUE);
		} else {
			bluePaint.setColor(Color.GRAY);
		}
    	
    	bluePaint.setTextSize(this.fontSize);
		
		String text = this.selectedToken.getChineseText();
		
		float x = displayRect.left + this.maxHeight;
		
		for(int i = 0; i < text.length(); i++) {
			String oneChar = "" + text.charAt(i);
			
			if(this.selectedIdxInBox == i) {
				bluePaint.setColor(Color.BLUE);
			} else if(this.selectedIdxInBox != -1) {
				bluePaint.setColor(Color.GRAY);
			}
			
			canvas.drawText(oneChar,
					x,
					displayRect.top + (this.maxHeight * 1.3f),
			        bluePaint);
			
			x = x + (this.maxHeight * 1.5f);
		}
		
		// The strip covers every cell, from maxHeight above the baseline to 5 px below it. Three
		// characters at maxHeight 40 give about 180 × 45.
		this.innerTextRect = new Rect();
		this.innerTextRect.left = (int) (displayRect.left + this.maxHeight);
		this.innerTextRect.right = (int) x;
		
		this.innerTextRect.top = (int) ((displayRect.top + (this.maxHeight * 1.3f)) - this.maxHeight);
		this.innerTextRect.bottom = (int) (this.innerTextRect.top + this.maxHeight + 5);
		
		bluePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(this.innerTextRect, bluePaint);
    }
    
    
    /**
     * Token positions from the last draw, keyed by Rect; Rect compares by its coordinates, so two
     * tokens with identical Rects keep only the later one.
     */
    private HashMap<Rect, Token> tokenMaps = new HashMap<Rect, Token>();
    
    
    /**
     * Lays tokens out left to right from the given point, wrapping near the view width, and draws
     * each on its baseline.
     */
    private float drawText(Canvas canvas, float currentX, float currentY, List<Token> tokens, boolean bold) {
		float maxHeight = 0.0f;
		
		if(bold == false) {
			paint.setTextSize(this.fontSize);
		} else {
			paint.setTextSize(this.fontSize * 1.2f);
		}
		
		boolean baselineMoved = false;
		
		boolean addSpace = this.sharedpreferences.getBoolean("separate_words", false);
	
		for (Token token : tokens) {

			String chineseToDraw = token.getChineseText();

			float tokenWidth = paint.measureText(chineseToDraw);

			paint.getTextBounds(chineseToDraw, 0, chineseToDraw.length(), this.bounds);

			if (maxHeight < this.bounds.height()) {
				maxHeight = this.bounds.height();
			}

			// Text is drawn on its baseline, so the first line moves down one glyph height; from Y
			// 645 with 40 px glyphs the first baseline is 685.
			if (baselineMoved == false && maxHeight > 0.0f) {
				currentY += maxHeight;
				baselineMoved = true;
			}

			if (this.bounds.width() + currentX + 20.0f >= this.getWidth()) {
				currentX = 20.0f;
				currentY += 10.0f + maxHeight;
			}

			Rect r = new Rect();
			r.left = (int) currentX;
			r.bottom = (int) currentY;
			r.right = (int) (currentX + tokenWidth);
			r.top = r.bottom - this.bounds.height();

			if (this.maxHeight < this.bounds.height()) {
				this.maxHeight = this.bounds.height();
			}

			this.tokenMaps.put(r, token);

			canvas.drawText(chineseToDraw, currentX, currentY, paint);
			currentX += tokenWidth;
			
			if(addSpace == true) {
				currentX += (maxHeight / 2.0f);
			}
		}
		
		// Text below the current height raises contentHeight to 50 px past the last baseline.
		if(currentY > this.getHeight()) {
			this.contentHeight = currentY + 50;
			this.requestLayout();
		}
		
		// Example: a last baseline of 735 returns 780, and the next block's first-line push then
		// adds its own height.
		return currentY + maxHeight + 5.0f;
	}
	
    public TermSelectedCallback getSelectedCallback() {
		return selectedCallback;
	}

	public void setSelectedCallback(TermSelectedCallback selectedCallback) {
		this.selectedCallback = selectedCallback;
	}

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public NewsItem getItemThatIsRead() {
		return itemThatIsRead;
	}

	public void setItemThatIsRead(NewsItem itemThatIsRead) {
		this.itemThatIsRead = itemThatIsRead;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		this.image = loadedImage;
		this.invalidate();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	
}
