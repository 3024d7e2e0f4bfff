/*
 * A numeric keypad view that builds a password string one digit at a time and reports each press
 * to an OnNumberListener. The constructors load two fonts, inflate the keypad layout and read grid
 * and size attributes. onFinishInflate then attaches that layout, labels the ten digit buttons
 * with styled text and wires all twelve buttons to onClick, with OK and back also wired to
 * onLongClick. Presses are routed by view id to handlers that update mPassword and call the
 * listener. onMeasure sizes the view through correctViewSize, which also sets the cell size that
 * getFingerDistance reads.
 */
package com.ZenlaRo.Automatic.callrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ZenlaRo.Automatic.callrecorder.R;
import com.ZenlaRo.Automatic.callrecorder.span.CustomTypefaceSpan;

public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private final static String TAG = "NumberLockView";

    /**
     * Digits entered so far. It is never null, because setPassword maps null to an empty string,
     * and any back press, short or long, empties it.
     */
    private String mPassword = "";
    /**
     * Digit buttons indexed by their digit, filled in onFinishInflate and null before that.
     */
    private Button [] mButtons;
    private ImageButton mBackButton;
    private ImageButton mOkButton;
    private OnNumberListener mListener;
    /**
     * Size of one grid cell in pixels, set on each measure by correctViewSize and read by
     * getFingerDistance.
     */
    private int mChildWidth;
    private int mChildHeight;
    /**
     * Final measured size from correctViewSize, handed to super.onMeasure as exact specs.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Grid rows and columns used to split the measured space; the attribute constructor raises
     * zero or negative values to 1, so the cell divisions never divide by zero.
     */
    private int mRows = 3;
    private int mCols = 3;
    /**
     * Copies of the view's padding taken by the attribute constructor; they stay 0 with the
     * code-only constructor.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;
    /**
     * Gaps between cells; 0 unless a setter changes them, counted once fewer than the cells in
     * each direction.
     */
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private final int mOkImageResource = R.drawable.ic_action_accept;
    private final int mBackImageResource = R.drawable.ic_action_cancel;
    View mView;
    /**
     * Set by the first click or long click handled while a listener is present, so onStart reaches
     * the listener only once per view; nothing here resets it.
     */
    private boolean mStarted;
    /**
     * Size caps in pixels; 0 means no cap in correctViewSize.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Largest allowed width-to-height (H) and height-to-width (V) ratios. The attribute
     * constructor replaces these 1.2 defaults with 1, with XML values, or, for square children,
     * with cols/rows and rows/cols.
     */
    private float mMaxVScale = 1.2f;
    private float mMaxHScale = 1.2f;
    /**
     * Off by default; when on, each click and long click handled here also vibrates.
     */
    private boolean mEnableHapticFeedback = false;

    /**
     * Light face for each digit and bold face for the letter line under it, loaded once per view
     * in each constructor.
     */
    Typeface fontBold;
    Typeface fontLight;
    public PasswordView(Context context) {
        super(context);
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/normal-font.ttf");
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The keypad is inflated without attaching it, and is added in onFinishInflate, which no
        // inflater calls for a view made in code. This constructor reads no attributes, so the
        // grid stays 3 by 3 with no size caps.
        mView = vi.inflate(R.layout.m_view_lock_number_layout, this, false);
        onFinishInflate();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/normal-font.ttf");
        mView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.m_view_lock_number_layout, this, false);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        boolean mSquareChildren;
        int numSpacings;
        try {
            numSpacings = 0;
            mHorizontalSpacing = numSpacings;
            mVerticalSpacing = numSpacings;
            mRows = a.getInteger(R.styleable.PasswordView_rows, mRows);
            mCols = a.getInteger(R.styleable.PasswordView_columns, mCols);
            // Zero or negative counts from XML become 1, keeping the divisions in correctViewSize
            // valid.
            if (mRows <= 0) mRows = 1;
            if (mCols <= 0) mCols = 1;
            // A 0 default means no size cap.
            mMaxWidth = a.getDimensionPixelSize(R.styleable.PasswordView_maxWidth, 0);
            mMaxHeight = a.getDimensionPixelSize(R.styleable.PasswordView_maxHeight, 0);
            mMaxHScale = a.getFloat(R.styleable.PasswordView_maxHScale, 1f);
            mMaxVScale = a.getFloat(R.styleable.PasswordView_maxVScale, 1f);
            mSquareChildren = a.getBoolean(R.styleable.PasswordView_squareChildren, true);
        } finally {
            a.recycle();
        }
        // The padding is kept for the size math and then zeroed, so the LinearLayout itself never
        // applies it; onFinishInflate turns it into the keypad's margins.
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();
        setPadding(0, 0, 0, 0);
        // Both spacings were just set to 0, so in this constructor only mSquareChildren decides
        // the branch.
        if (mSquareChildren && mHorizontalSpacing == mVerticalSpacing) {
            // With equal spacing, a width-to-height ratio of cols/rows gives cells of equal sides,
            // padding aside; for example, 3 rows by 4 columns gives maxHScale 4/3 and maxVScale
            // 3/4.
            mMaxHScale = (float)mCols / (float)mRows;
            mMaxVScale = (float)mRows / (float)mCols;
        } else if (mSquareChildren) {
            Log.w(TAG, "To get square children, horizontal and vertical spacing should be set to equal!");
        }

    }

    public void setListener(OnNumberListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        mView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        ((MarginLayoutParams) mView.getLayoutParams()).setMargins(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        // A view can have only one parent, so this method may run only once per instance; the
        // code-only constructor calls it directly.
        addView(mView);
        // Order matters: index i must hold the button for digit i, since the label code below
        // picks text by comparing against mButtons[i].
        mButtons = new Button[] {
                (Button) mView.findViewById(R.id.numlock_b0),
                (Button) mView.findViewById(R.id.numlock_b1),
                (Button) mView.findViewById(R.id.numlock_b2),
                (Button) mView.findViewById(R.id.numlock_b3),
                (Button) mView.findViewById(R.id.numlock_b4),
                (Button) mView.findViewById(R.id.numlock_b5),
                (Button) mView.findViewById(R.id.numlock_b6),
                (Button) mView.findViewById(R.id.numlock_b7),
                (Button) mView.findViewById(R.id.numlock_b8),
                (Button) mView.findViewById(R.id.numlock_b9),
        };
        for (Button b : mButtons) {



            // Each label is the digit, a newline, and the key's letters (spaces for 0 and 1).
            // Range 0–1 gets the light face; range 1 to the string's end gets the bold face at 35%
            // size. The digit stays first, which onNumberButtonImpl relies on.
            if(b==mButtons[0]) {
                // Adds 1 pixel and scales line height by 0.8, pulling the letter line closer to
                // the digit.
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("0\n   ");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[1]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("1\n   ");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[2]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("2\nABC");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[3]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("3\nDEF");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[4]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("4\nGHI");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[5]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("5\nJKL");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[6]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("6\nMNO");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[7]) {
                b.setLineSpacing(1, 0.8f);
                // Four letters make this string 6 characters long, so both letter spans end at 6
                // instead of 5.
                SpannableStringBuilder str = new SpannableStringBuilder("7\nPQRS");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        6,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[8]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("8\nTUV");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }
            if(b==mButtons[9]) {
                b.setLineSpacing(1, 0.8f);
                SpannableStringBuilder str = new SpannableStringBuilder("9\nWXYZ");
                str.setSpan(new CustomTypefaceSpan("", fontLight), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new CustomTypefaceSpan("", fontBold), 1,
                        6,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                str.setSpan(new RelativeSizeSpan(0.35f),1,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                b.setText(str);
            }

            // Digit buttons get only a click listener, so a long press on them triggers nothing
            // here.
            b.setOnClickListener(this);
        }
        mBackButton = (ImageButton) mView.findViewById(R.id.numlock_bLeft);
        mOkButton = (ImageButton) mView.findViewById(R.id.numlock_bRight);
        // The same view handles clicks and long presses on both action buttons; the handlers tell
        // them apart by id.
        mBackButton.setImageResource(R.drawable.ic_action_cancel);
        mBackButton.setOnClickListener(this);
        mBackButton.setOnLongClickListener(this);
        mOkButton.setImageResource(R.drawable.ic_action_accept);
        mOkButton.setOnClickListener(this);
        mOkButton.setOnLongClickListener(this);

    }

    /**
     * Applies one background to all twelve buttons; mButtons is null until onFinishInflate has
     * run.
     */
    public void setButtonBackgrounds(int backgroundResId) {
        for (Button b : mButtons) {
            b.setBackgroundResource(backgroundResId);
        }
        mBackButton.setBackgroundResource(backgroundResId);
        mOkButton.setBackgroundResource(backgroundResId);
    }

    @Override
    public void onClick(View v) {
        // If no listener is set yet, onStart is deferred to the first press after one is set.
        if(!mStarted && mListener != null) {
            mListener.onStart();
            mStarted = true;
        }
        // Routing is by id: any view that is neither the current OK nor the current back button is
        // treated as a digit and cast to Button.
        if (v.getId() == mOkButton.getId()) {
            onOkButtonImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonImpl();
        } else {
            onNumberButtonImpl(v);
        }

        if (mEnableHapticFeedback) {
            // The two ignore flags make the vibration happen even when the system or this view has
            // haptic feedback off, so only mEnableHapticFeedback gates it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }
    /**
     * Estimates in inches how far the entered digits span: mean cell side in pixels over mean dpi,
     * times the digit count. For example, cells of 200 by 180 px at 400 dpi give 190 / 400 = 0.475
     * in, and four digits give 1.9. The mean side uses integer division, and the result is 0
     * before the first measure.
     */
    public float getFingerDistance(){
        float xppi=getResources().getDisplayMetrics().xdpi;
        float yppi=getResources().getDisplayMetrics().ydpi;
        float ppi = (xppi + yppi) / 2;
        float sizeInches = ((mChildWidth+mChildHeight)/2) / ppi;
        return sizeInches*mPassword.length();

    }
    @Override
    public boolean onLongClick(View v) {
        if(!mStarted && mListener != null) {
            mListener.onStart();
            mStarted = true;
        }
        if (v.getId() == mOkButton.getId()) {
            onOkButtonLongImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonLongImpl();
        }
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING |
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        // Returning true consumes the long press, so no click follows it for the same touch.
        return true;

    }


    /**
     * A long press on back always clears the digits, then notifies the listener.
     */
    private void onBackButtonLongImpl() {
        clearPassword();
        if (mListener != null) mListener.onBackButtonLong();

    }

    private void onOkButtonLongImpl() {
        if (mListener != null) mListener.onOkButtonLong();
    }

    private void onOkButtonImpl() {
        if (mListener != null) mListener.onOkButton();
    }

    /**
     * A short back press also clears every digit rather than one, and the listener is told even
     * when nothing was entered.
     */
    private void onBackButtonImpl() {
        if (mPassword.length() != 0) {
            clearPassword();
        }
        if (mListener != null) mListener.onBackButton();
    }

    private void onNumberButtonImpl(View v) {
        Button b = (Button) v;
        // charAt(0) is the digit, because each label starts with it; the newline and letters after
        // it are ignored.
        final String newPassword = mPassword + b.getText().toString().charAt(0);
        setPassword(newPassword);
        // The listener runs on a later pass of the UI message queue, after this click handling
        // finishes. It receives newPassword as captured here, even if the password changes before
        // it runs.
        post(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) mListener.onNumberButton(newPassword);
            }

        });
    }
    public String getCurrentNumbers(){
        return mPassword;
    }
    /**
     * Works out cell and overall sizes for onMeasure. Offered sizes are first capped by maxWidth
     * and maxHeight when those are nonzero. If the area is no wider than maxHScale allows, height
     * is cut to width times maxVScale; otherwise, if it is no taller than maxVScale allows, width
     * is cut to height times maxHScale. What remains after padding and spacing is split evenly
     * into cells.
     */
    private void correctViewSize(int width, int height, int maxWidth, int maxHeight,
            float maxHScale, float maxVScale) {
        if (maxWidth != 0) width = Math.min(width, maxWidth);
        if (maxHeight != 0) height = Math.min(height, maxHeight);

        float hScale = (float)width / (float)height;
        float vScale = (float)height / (float)width;

        if (hScale <= maxHScale) {
            int desiredHeight = (int)(width * maxVScale);
            height = Math.min(height, desiredHeight);
        } else if (vScale <= maxVScale){
            int desiredWidth = (int)(height * maxHScale);
            width = Math.min(width, desiredWidth);
        }
        // Example with no padding or spacing, a 3 by 3 grid and both scales 1: offered 1080 by
        // 1920, hScale is 0.5625 ≤ 1, so height becomes 1080; each cell is 360 by 360 and the view
        // 1080 by 1080.
        int horizontalSpacing = mHorizontalSpacing * (mCols - 1);
        int verticalSpacing = mVerticalSpacing * (mRows - 1);

        // Integer division drops leftover pixels, and mWidth and mHeight are rebuilt from the cell
        // size; for example, 1000 px across 3 columns gives 333 px cells and a 999 px width.
        mChildWidth = (width - mPaddingLeft - mPaddingRight - horizontalSpacing) / mCols;
        mChildHeight = (height - mPaddingTop - mPaddingBottom - verticalSpacing) / mRows;

        mWidth = mPaddingLeft + mPaddingRight + mChildWidth * mCols + mHorizontalSpacing * (mCols - 1);
        mHeight = mPaddingTop + mPaddingBottom + mChildHeight * mRows + mVerticalSpacing * (mRows - 1);

    }

    /**
     * The view takes the size that correctViewSize works out from the space offered, so the
     * grid, caps, scales and padding shape the keypad.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        correctViewSize(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
                mMaxWidth, mMaxHeight, mMaxHScale, mMaxVScale);
        // Exact specs force the size just computed whatever mode the parent gave, and the
        // MATCH_PARENT keypad child then fills it inside its margins.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Takes effect the next time onMeasure runs; these setters request no layout themselves.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.mHorizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.mVerticalSpacing = verticalSpacing;
    }

    /**
     * Null is stored as an empty string, so getPassword and getCurrentNumbers never return null.
     */
    public void setPassword(String password) {
        this.mPassword = (password == null) ? "" : password;
    }

    public void clearPassword() {
        setPassword(null);
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Subtracts the saved padding, because the view's real padding is zero after the attribute
     * constructor.
     */
    public int getUnpaddedWidth() {
        return getWidth() - mPaddingLeft - mPaddingRight;
    }


    /**
     * The null checks guard against calls made before the buttons have been looked up.
     */
    public void setOkButtonVisibility(int visibility) {
        if (mOkButton != null) mOkButton.setVisibility(visibility);
    }

    public void setBackButtonVisibility(int visibility) {
        if (mBackButton != null) mBackButton.setVisibility(visibility);
    }

    /**
     * Swaps which physical button acts as OK and which as back. Both already carry click and
     * long-click listeners, and the handlers compare ids with these fields, so reassigning them
     * swaps behaviour. The icons are reapplied, and each role keeps its previous visibility.
     */
    public void setSwitchButtons(boolean swap) {
        int okVisibility = mOkButton.getVisibility();
        int backVisibility = mBackButton.getVisibility();
        if (swap) {
            mBackButton = (ImageButton) findViewById(R.id.numlock_bRight);
            mOkButton = (ImageButton) findViewById(R.id.numlock_bLeft);
        } else {
            mBackButton = (ImageButton) findViewById(R.id.numlock_bLeft);
            mOkButton = (ImageButton) findViewById(R.id.numlock_bRight);
        }
        mOkButton.setImageResource(mOkImageResource);
        mBackButton.setImageResource(mBackImageResource);
        mOkButton.setVisibility(okVisibility);
        mBackButton.setVisibility(backVisibility);
    }

    public boolean isTactileFeedbackEnabled() {
        return mEnableHapticFeedback;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Callbacks from the keypad's click handlers; onNumberButton arrives through a posted
     * Runnable, the others directly.
     */
    public static interface OnNumberListener {
        /**
         * When a number button is clicked.
         *
         * @param numbers Current passed numbers
         */
        public void onNumberButton(String numbers);
        /**
         * Called once, just before the first handled press is processed.
         */
        public void onStart();


        /**
         * When OK button is clicked.
         */
        public void onOkButton();

        /**
         * When back button is clicked.
         */
        public void onBackButton();
        /**
         * Called after a long press on back has cleared the digits.
         */
        public void onBackButtonLong();
        public void onOkButtonLong();


    }
    /**
     * Screen width, screen height and density, read from the current display metrics.
     */
    private int getScreenWidth(){
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }
    private int getScreenHeight(){
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenHeight = displaymetrics.heightPixels;
        return screenHeight;
    }
    private float getDensity(){
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        float density = displaymetrics.density;
        return density;
    }
}
