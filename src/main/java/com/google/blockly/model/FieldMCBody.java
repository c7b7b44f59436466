/*
 * Holds a Blockly field that sets the angle of one robot body part. It stores an on-screen view
 * degree and works out the robot degree from it using a start offset, a max and a rotation
 * direction. The side code, plus the direction code for the head, picks the labels, background and
 * body bitmaps, hint icon, offset flags and whether images are mirrored. setViewDegree changes the
 * view degree and reports the old and new robot degrees through fireValueChanged.
 * getSerializedValue writes "side,direction,degree" with a per-part transform, and setFromString
 * reverses that transform. setResources must be called before any method that reads string
 * resources.
 */
package com.google.blockly.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.google.blockly.android.R;

import org.json.JSONObject;

public class FieldMCBody extends Field {
  private static final String TAG = FieldMCBody.class.getName();

  /**
   * Set only by setDirectionResult; the direction stays null until that method first runs.
   */
  private String mPresentDirection;
  private int mPresentDegree;
  /**
   * Null until setResources is called; getPart, setDirectionResult and getDegreeResultUnit read
   * from it.
   */
  private Resources mResources;

  /**
   * Side -1 means the head, with mDirection -1 for looking up and down or 2 for turning left and
   * right; sides 0 to 10 select the entries handled by getPart and the bitmap methods.
   */
  private int mSide;
  private int mDirection;
  private int mInitBodyPartDegree;//頭、手、關節的初始位置
  private int mStartScale;//頭、手、關節的起始點
  private int mDirectionBoundary;//頭轉向的方向判斷界線
  /**
   * Used only by getMinProgress; getRobotDegree clamps at 0 and mMax rather than at this value.
   */
  private int mMin;
  private int mMax;
  private boolean mClockwise;

  /**
   * Angle in view units; the robot degree is always derived from it and never stored.
   */
  private int mViewDegree;
  /**
   * The initializer is always replaced in the constructor, by 15 or by 10 for head up/down, and
   * acts as the divisor between degrees and progress steps.
   */
  private int mScale=5;

  /**
   * Fixed in the constructor from the side and direction passed in; later changes to mSide through
   * setFromString do not recompute them.
   */
  private boolean mIsOffsetLeft;
  private boolean mIsOffsetRight;
  private boolean mIsOffsetTop;
  private boolean mIsOffsetBottom;
  /**
   * Set to true by the constructor and never changed.
   */
  private boolean mIsDrawBackgroundFirst;


  /**
   * Constructs a new FieldMCBody for the given body part and movement direction.
   *
   * @param name The name of this field.
   */
  public FieldMCBody(String name, int side, int direction, int initBodyPartDegree, int startScale, int directionBoundary, int min, int max, boolean clockwise) {
    super(name,13);
    Log.d(TAG,"FieldMCBody");
    this.mSide = side;
    this.mDirection = direction;
    this.mInitBodyPartDegree = initBodyPartDegree;
    this.mStartScale = startScale;
    this.mDirectionBoundary = directionBoundary;
    this.mMin = min;
    this.mMax = max;
    this.mClockwise = clockwise;

    // Head up/down overrides this scale to 10; every other part keeps 15.
    mScale = 15;
    mIsDrawBackgroundFirst = true;
    if(mSide==-1 && mDirection==-1){//頭-上下看
      mScale = 10;
      mIsOffsetLeft = true;
    }
    else if(mSide==-1 && mDirection==2){//頭-左右看
      mIsOffsetTop = true;
    }
    else if(mSide==7 || mSide==9 || mSide==6){//左肩-內外旋、左肩-外展、右手肘
      mIsOffsetTop = true;
      mIsOffsetLeft = true;
    }
    else if(mSide==3 || mSide==5 || mSide==10){//右肩-內外旋、右肩-外展、左手肘
      mIsOffsetTop = true;
      mIsOffsetRight = true;
    }
    // Must come after every field above is assigned, because getRobotDegree reads mStartScale,
    // mMax and mClockwise to compute the old and new values it reports.
    setViewDegree(mInitBodyPartDegree);
  }

  /**
   * Constructs a FieldMCBody from a JSON arg object.
   *
   * @param json The JSON to parse.
   * @return The new FieldMCBody instance.
   */
  public static FieldMCBody fromJson(JSONObject json) {
    // A missing name becomes null, missing numbers become 0, and a missing "clockwise" key
    // defaults to true.
    String name = json.optString("name", null);
    int side = json.optInt("side", 0);
    int direction = json.optInt("direction", 0);
    int initBodyPartDegree = json.optInt("initDegree", 0);
    int startScale = json.optInt("startScale", 0);
    int directionBoundary = json.optInt("boundary",0);
    int min= json.optInt("min", 0);
    int max= json.optInt("max", 0);
    boolean clockwise = json.optBoolean("clockwise", true);
    return new FieldMCBody(name, side, direction, initBodyPartDegree, startScale, directionBoundary, min, max, clockwise);
  }

  @Override
  public  FieldMCBody clone() {
    // Built from constructor arguments, then given the current view degree.
    FieldMCBody copy = new FieldMCBody(getName(), mSide, mDirection,mInitBodyPartDegree, mStartScale, mDirectionBoundary,mMin, mMax, mClockwise);
    // Assigned directly, so the copy fires no change event for this value. mResources is not
    // copied, so setResources must be called on the copy too.
    copy.mViewDegree = mViewDegree;
    return copy;
  }

  /**
   * Maps the view degree to the robot degree and clamps the result to 0..mMax. Clockwise example:
   * view 65, start 20, max 90 gives 45.
   */
  public int getRobotDegree() {
    int presentDegree=0;
    if(isClockwise()){
      presentDegree = mViewDegree - mStartScale;
      if(presentDegree<0){
        presentDegree=0;
      }else if(presentDegree>mMax){
        presentDegree =mMax;
      }
    }
    else{
      // Counter-clockwise runs the scale in reverse. With max 90, start 20 and view 65, this gives
      // 90 + 20 - 65 = 45, and a view of 110 gives 0.
      presentDegree = mMax + mStartScale - mViewDegree;
      if(presentDegree<0){
        presentDegree=0;
      }else if(presentDegree>mMax){
        presentDegree =mMax;
      }
    }

    return presentDegree;
  }

  /**
   * The old robot degree must be read before mViewDegree changes, or both values passed to
   * fireValueChanged would be the same.
   */
  public void setViewDegree(int degree){
    String oldValue=String.valueOf(getRobotDegree());
    mViewDegree = degree;
    fireValueChanged(oldValue, String.valueOf(getRobotDegree()));
  }

  /**
   * Integer division drops any remainder. View 65 with scale 15 gives progress 4.
   */
  public int getProgress(){
    return mViewDegree/mScale;
  }

  /**
   * Any side outside 0 to 10, including the head's -1, returns an empty string. Sides 0 to 2 all
   * return the head label.
   */
  public String getPart(){
    String part="";
    switch (mSide){
      case 0:
        part = mResources.getString(R.string.block_dialog_body_head);
        break;
      case 1:
        part = mResources.getString(R.string.block_dialog_body_head);
        break;
      case 2:
        part = mResources.getString(R.string.block_dialog_body_head);
        break;
      case 3:
        part = mResources.getString(R.string.block_dialog_body_right) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_pronation);
        break;
      case 4:
        part = mResources.getString(R.string.block_dialog_body_right) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_flexion);
        break;
      case 5:
        part = mResources.getString(R.string.block_dialog_body_right) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_abduction);
        break;
      case 6:
        part = mResources.getString(R.string.block_dialog_body_right) + " "
            + mResources.getString(R.string.block_dialog_body_elbow) + " "
            + mResources.getString(R.string.block_dialog_body_flexion);
        break;
      case 7:
        part = mResources.getString(R.string.block_dialog_body_left) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_pronation);
        break;
      case 8:
        part = mResources.getString(R.string.block_dialog_body_left) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_flexion);
        break;
      case 9:
        part = mResources.getString(R.string.block_dialog_body_left) + " "
            + mResources.getString(R.string.block_dialog_body_shoulder) + " "
            + mResources.getString(R.string.block_dialog_body_abduction);
        break;
      case 10:
        part = mResources.getString(R.string.block_dialog_body_left) + " "
            + mResources.getString(R.string.block_dialog_body_elbow) + " "
            + mResources.getString(R.string.block_dialog_body_flexion);
        break;
    }
    return part;
  }

  public int getSide(){
    return mSide;
  }

  public int getDirection(){
    return mDirection;
  }

  /**
   * Both bounds add the start offset before dividing by the scale. Min 0, max 90, start 20 and
   * scale 15 give a progress range of 1 to 7.
   */
  public int getMinProgress(){
    return (mMin+mStartScale)/mScale;
  }

  public int getMaxProgress(){
    return (mMax+mStartScale)/mScale;
  }

  public boolean isClockwise(){
    return mClockwise;
  }

  public int getScale(){
    return mScale;
  }

  public String getDirectionResult(){
    return mPresentDirection;
  }

  /**
   * Only the two head modes get a direction label and a degree measured from the boundary. For
   * other parts the label is empty and the degree is the raw robot degree.
   */
  public void setDirectionResult(){
    mPresentDegree = getRobotDegree();
    mPresentDirection = "";
    Log.d(TAG,"setDirectionResult mPresentDegree:"+mPresentDegree+" mPresentDirection:"+mPresentDirection);
    if(mSide==-1 && mDirection==-1){//頭-上下看
      if(mPresentDegree==mDirectionBoundary){
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_forward);
        mPresentDegree=0;
      }
      else if(mPresentDegree<mDirectionBoundary){
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_up);
        // Below the boundary the distance is measured back from it. Boundary 30 and robot degree
        // 10 give "up" and 20.
        mPresentDegree = mDirectionBoundary-mPresentDegree;
      }
      else{
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_down);
        mPresentDegree=mPresentDegree-mDirectionBoundary;
      }
    }
    else if(mSide==-1 && mDirection==2){//頭-左右看
      if(mPresentDegree==mDirectionBoundary){
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_forward);
        mPresentDegree=0;
      }
      else if(mPresentDegree<mDirectionBoundary){
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_left);
        mPresentDegree = mDirectionBoundary-mPresentDegree;
      }
      else{
        mPresentDirection =  mResources.getString(R.string.block_dialog_body_head_look)+mResources.getString(R.string.block_dialog_body_head_right);
        mPresentDegree=mPresentDegree-mDirectionBoundary;
      }
    }
    Log.d(TAG,"setDirectionResult mPresentDegree:"+mPresentDegree+" mPresentDirection:"+mPresentDirection);
  }

  /**
   * Meaningful only after setDirectionResult has run; until then it returns 0.
   */
  public int getDegreeResult(){
    return mPresentDegree;
  }

  public String getDegreeResultUnit(){
    return  mPresentDegree+ mResources.getString(R.string.block_dialog_body_unit);
  }

  /**
   * Returns null for sides 0 to 2 or any unmatched code. Sides 3 to 6 are decoded first and then
   * mirrored horizontally with the preScale(-1,1) matrix.
   */
  public Bitmap getBackgroundBitmap(Context context){
    Bitmap bitmap=null;
    Matrix matrix=new Matrix();
    matrix.preScale(-1,1);//mirror horizontally
    if(mSide==-1 && mDirection==-1){//頭-上下看
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.head_bg);
    }
    else if(mSide==-1 && mDirection==2){//頭-左右看
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.head_turn_bg);
    }
    else if(mSide==7 || mSide==3){//左、右肩-內外旋
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.armup_bg);
    }else if(mSide==8 || mSide==4){//左、右肩-屈曲
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.side_bg);
    }else if(mSide==9 || mSide==5){//左、右肩-外展
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.arm_bg);
    }
    else if(mSide==10 || mSide==6){//左、右手肘
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.elbow_bg);
    }

    // Sides 3 to 6 each matched a branch above, so bitmap has been decoded before it is mirrored
    // here.
    if(mSide==3 || mSide==4 || mSide==5 || mSide==6){//水平與規則相反  數字框不動 bg水平翻轉  body隨規則做
      Log.d(TAG,"getBackgroundBitmap horizontalReverse");
      bitmap= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);;
    }


    return bitmap;
  }

  /**
   * Head images are decoded and returned without mirroring. Other matched sides return straight
   * from the early returns below, and an unmatched code returns null.
   */
  public Bitmap getBodyBitmap(Context context){
    Bitmap bitmap=null;
    Matrix matrix=new Matrix();
    matrix.preScale(-1,1);//mirror horizontally

    if(mSide==-1 && mDirection==-1){//頭-上下看
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
    }
    else if(mSide==-1 && mDirection==2){//頭-左右看
      bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.head_turn);
    }
    else{
      // arm and elbow images are returned without mirroring
      if(mSide==7 || mSide==3){//左、右肩-內外旋
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.armup_hand);
      }
      if(mSide==8 || mSide==4){//左、右肩-屈曲
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.side_head);
      }
      if(mSide==9 || mSide==5){//左、右肩-外展
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.arm_head);
      }
      if(mSide==10 || mSide==6){//左、右手肘
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.elbow_head);
      }
    }

    if(mSide==3 || mSide==4 || mSide==5 || mSide==6){//水平與規則相反  數字框不動 bg水平翻轉  body隨規則做
      Log.d(TAG,"getBodyBitmap horizontalReverse");
      bitmap= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);;
    }
    return bitmap;
  }

  /**
   * Returns 0 when the part has no hint icon, which is the case for every side except the two head
   * modes and sides 7 and 3.
   */
  public int getBodyHintResourceId(){
    int hintIconResource=0;
    if(mSide==-1 && mDirection==-1){//頭-上下看
      hintIconResource=R.drawable.img_body_hint_head_sagital;
    }
    else if(mSide==-1 && mDirection==2){//頭-左右看
      hintIconResource=R.drawable.img_body_hint_head_horizontal;

    }
    else if(mSide==7 || mSide==3){//左、右肩-內外旋
      hintIconResource=R.drawable.img_body_hint_shoulder_horizontal;
    }

    return hintIconResource;
  }

  public boolean isOffsetLeft(){
    return mIsOffsetLeft;
  }

  public boolean isOffsetRight(){
    return mIsOffsetRight;
  }

  public boolean isOffsetTop(){
    return mIsOffsetTop;
  }

  public boolean isOffsetBottom(){
    return mIsOffsetBottom;
  }

  public boolean isDrawBackgroundFirst(){
    return mIsDrawBackgroundFirst;
  }

  @Override
  public boolean setFromString(String text) {
    // Returns false, with the field left as it was, when the text has fewer than three
    // comma-separated parts or a part is not an integer; NumberFormatException is caught as an
    // IllegalArgumentException.
    boolean complete = false;
    try {
      Log.d(TAG,"setFromString:"+text);
      updateField(text);
      complete = true;
    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
      // Unparsable value; report failure.
    }

    return complete;
  }

  // Parses "side,direction,degree" as produced by getSerializedValue().
  private void updateField(String result) {
    Log.d(TAG,"updateField");
    // All three values are parsed before any field is assigned, so a parse failure changes no
    // state.
    String side = result.split(",")[0];
    String direction = result.split(",")[1];
    String degree = result.split(",")[2];
    int sideValue = Integer.parseInt(side);
    int directionValue = Integer.parseInt(direction);
    int realRobotDegree=Integer.parseInt(degree);
    mSide = sideValue;
    mDirection = directionValue;

    Log.d(TAG,"getRobotDegree():"+getRobotDegree()+" realRobotDegree:"+realRobotDegree);
    // Undoes the transform in getSerializedValue. For the head, boundary 30 and a serialized 20
    // give robot degree 10; for abduction, a serialized -40 gives 40.
    if((mSide==-1 && mDirection==-1)||(mSide==-1 && mDirection==2)){//頭
      realRobotDegree = mDirectionBoundary - realRobotDegree;
    }
    else if(mSide==9 || mSide==5){//左、右肩-外展
      realRobotDegree = realRobotDegree*-1;
    }

    // When the robot degree already matches, setViewDegree is skipped, so no change event fires.
    if(getRobotDegree()!=realRobotDegree){
      if(isClockwise()){
        // Inverts getRobotDegree. Clockwise, start 20 and robot degree 45 give view 65;
        // counter-clockwise, with max 90 this gives view 65 as well.
        setViewDegree(realRobotDegree + mStartScale);
      }
      else{
        setViewDegree(mMax + mStartScale - realRobotDegree);
      }
    }
    Log.d(TAG,"mSide:"+mSide+" mDirection:"+mDirection+" mViewDegree:"+mViewDegree);
  }

  /**
   * Head degrees are written as boundary minus robot degree, and abduction degrees are negated.
   * Side -1, direction -1, boundary 30 and robot degree 10 give "-1,-1,20"; side 5, direction 0
   * and robot degree 40 give "5,0,-40".
   */
  @Override
  public String getSerializedValue() {
    int robotDegree=getRobotDegree();

    if((mSide==-1 && mDirection==-1)||(mSide==-1 && mDirection==2)){//頭
      robotDegree = mDirectionBoundary-robotDegree;
    }
    else if(mSide==9 || mSide==5){//左、右肩-外展
      robotDegree = robotDegree*-1;
    }

    String result=mSide+","+mDirection+","+robotDegree;
    Log.d(TAG,"getSerializedValue:"+result);
    return result;
  }

  /**
   * Keeps the reference for later string lookups; call it before getPart or setDirectionResult.
   */
  public void setResources(Resources resources){
    mResources = resources;
  }

}
