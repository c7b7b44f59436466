package com.google.blockly.android.ui.popupwindow.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.blockly.android.R;

/**
 * Круг с прогрессом, который является частью управления таймером для Blockly
 */
public class ProgressCircle extends View {
    private static final String TAG = ProgressCircle.class.getName();

    // Цвет шкалы
    protected int mScaleColor;

    // Цвет стрелки
    protected int mNeedleColor;
    // Ширина стрелки
    protected float mNeedleWidth;
    // Длина стрелки
    protected float mNeedleHeight;

    // Фоновый рисунок
    protected Bitmap mImageBackgroundBitmap;
    // Часть изображения
    protected Bitmap mImageBodyBitmap;
    // Начальный угол фоновой дуги
    protected int mArchOffsetAngle;
    // Движение по часовой стрелке
    protected boolean mClockwise = true;

    // Минимально значение прогресса
    protected int mMinProgress;
    // Максимальное значение прогресса
    protected int mMaxProgress;

    // Минимально допустимое значение прогресса
    protected int mLimitMinProgress;
    // Максимально допустимое значение прогресса
    protected int mLimitMaxProgress;

    // Текущее значение прогресса
    protected int mProgress;
    // Ширина
    protected float mBackgroundWidth;
    // Высота
    protected float mBackgroundHeight;
    // Центр по X
    protected float mCenterX;
    // Центр по Y
    protected float mCenterY;
    // Смещение по X
    protected float mCenterOffsetX;
    // Смешение по Y
    protected float mCenterOffsetY;
    // Радиус задней Части
    protected float mBackgroundRadius;
    // Радиус круга с изображением 1
    protected float mBodyCircleRadius1;
    // Радиус круга с изображением 2
    protected float mBodyCircleRadius2;

    // Угол поворота на одно деление шкалы
    protected float mRotation;
    // Полный угол шкалы
    protected float mFullAngle = 360f;
    // Кисть для фоновой дуги
    protected Paint mCircleArcPaint;
    // Отступ начала шкалы от центра
    protected float mScaleStart;
    // Область фоновой дуги
    protected RectF mCircleArc;
    // Прямоугольник деления шкалы
    protected RectF mScaleRect;
    // Кисть для прямоугольника
    protected Paint mScaleRectPaint;
    // Кисть для стрелки
    protected Paint mNeedlePaint;
    // Рисовать фон перед изображением части
    protected boolean mIsDrawBackgroundFirst = true;
    // Сместить влево
    protected boolean mIsOffsetLeft;
    // Сместить вправо
    protected boolean mIsOffsetRight;
    // Сместить вверх
    protected boolean mIsOffsetTop;
    // Сместить вниз
    protected boolean mIsOffsetBottom;

    public ProgressCircle(Context context) {
        super(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Метод инициализации паремтров
     *
     * @param width  - новая ширина
     * @param height - новая высота
     */
    private void updateDimensions(int width, int height) {
        // Радиус круга в зоне виджета
        mBackgroundRadius = Math.min(width, height) / 2;
        // Центр по X
        mCenterX = mBackgroundRadius;
        // Центр по Y
        mCenterY = mBackgroundRadius;
        // Ширина
        mBackgroundWidth = width;
        // Высота
        mBackgroundHeight = height;

        // Радиус Внешний для изображения
        mBodyCircleRadius1 = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_circle_outer) / 2;
        // Радиус Внутренний для изображения
        mBodyCircleRadius2 = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_circle_inner) / 2;

        if (mIsOffsetLeft) {
            // Смещение по X влево
            mCenterOffsetX = -(mBackgroundRadius - mBodyCircleRadius1);
            // Центр по X
            mCenterX = (float) (width + mCenterOffsetX) / 2;
        }
        if (mIsOffsetRight) {
            // Смещение по X вправо
            mCenterOffsetX = mBackgroundRadius - mBodyCircleRadius1;
            // Центр по X
            mCenterX = (float) (width + mCenterOffsetX) / 2;
        }
        if (mIsOffsetTop) {
            // Смещение по Y вверх
            mCenterOffsetY = -(mBackgroundRadius - mBodyCircleRadius1);
            // Центр по Y
            mCenterY = (float) (height + mCenterOffsetY) / 2;
        }
        if (mIsOffsetBottom) {
            // Смещение по Y вниз
            mCenterOffsetY = mBackgroundRadius - mBodyCircleRadius1;
            // Центр по Y
            mCenterY = (float) (height + mCenterOffsetY) / 2;
        }
        mCircleArc = new RectF(0, 0, mBackgroundWidth, mBackgroundHeight);
        // Инициализация кисти от фона
        mCircleArcPaint = new Paint();
        mCircleArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.blockly_body_arch_background));
        mCircleArcPaint.setStyle(Paint.Style.FILL);

        // Угол по кругу
        mArchOffsetAngle = -90;
        // Инициализация прямоугольника для шкалы таймера
        mScaleRect = new RectF();
        float height_rect = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_scale_height);
        float width_rect = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_scale_width);
        // The rectangle starts at Y 0. After the translate by -mScaleStart, each tick extends from
        // mScaleStart toward the centre by the tick height.
        mScaleRect.set(-width_rect / 2, 0, width_rect / 2, height_rect);
        // Радиус для отступа до началы шкалы
        mScaleStart = mBackgroundRadius - (float) ((mBackgroundRadius - mBodyCircleRadius1) * 0.25);
        // Инициализация кисти для шкалы таймера
        mScaleRectPaint = new Paint();
        mScaleRectPaint.setAntiAlias(true);
        mScaleRectPaint.setStyle(Paint.Style.FILL);
        mScaleColor = ContextCompat.getColor(getContext(), R.color.blockly_body_scale_inactive);

        // Ширина стрелки
        mNeedleWidth = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_needle_width);
        // Длина стрелки
        mNeedleHeight = (float) mBackgroundRadius - getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_scale_height) / 2;
        // Цвет стрелки
        mNeedleColor = ContextCompat.getColor(getContext(), R.color.blockly_body_needle);
        // Инициализация кисти
        mNeedlePaint = new Paint();
        mNeedlePaint.setAntiAlias(true);
        mNeedlePaint.setStyle(Paint.Style.FILL);
        mNeedlePaint.setColor(mNeedleColor);
        mNeedlePaint.setStrokeCap(Paint.Cap.ROUND);
        mNeedlePaint.setStrokeWidth(mNeedleWidth);
    }

    /**
     * Вызывается при первой отрисовки экрана
     *
     * @param widthMeasureSpec  - спецификатор
     * @param heightMeasureSpec - спецификатор
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        // getWidth and getHeight still report the last laid-out size here. onSizeChanged repeats
        // the update with the new size.
        updateDimensions(getWidth(), getHeight());
    }

    /**
     * Вызывается, когда виджет изменяет свои размеры
     *
     * @param width     - новая ширина
     * @param height    - новая высота
     * @param oldWidth  - старая ширина
     * @param oldHeight - старая высота
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateDimensions(width, height);
    }

    /**
     * Отрисовка рисунка на экране
     *
     * @param canvas - экран
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Отрисовать фоновую дугу
        drawScaleBackgroundCircle(canvas);
        // Смещение центров
        canvas.translate(mCenterX, mCenterY);

        drawScale(canvas);
        drawNeedle(canvas);
        // The circles are drawn after the needle, so they paint over its rounded inner end at the
        // outer radius.
        drawImageCircle(canvas);
        drawImageBackgroundCircle(canvas);

        // Whichever bitmap is drawn second ends up on top.
        if (mIsDrawBackgroundFirst) {
            if (mImageBackgroundBitmap != null) {
                drawImageBackground(canvas);
            }
            if (mImageBodyBitmap != null) {
                drawImageBody(canvas);
            }
        } else {
            if (mImageBodyBitmap != null) {
                drawImageBody(canvas);
            }
            if (mImageBackgroundBitmap != null) {
                drawImageBackground(canvas);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Отрисовать фоновой круг
     *
     * @param canvas - экран
     */
    private void drawScaleBackgroundCircle(Canvas canvas) {
        // Временно сохранить состояние экрана и установить его в единицы координат 0x0
        canvas.save();
        // Перемещение координат
        canvas.translate(mCenterOffsetX / 2, mCenterOffsetY / 2);
        // Android measures angles clockwise from 3 o'clock, so the -90 offset starts the arc at 12
        // o'clock. The pie covers only the allowed limits. For example, with 6 degrees per step
        // and limits 10..20, it starts at -30 and sweeps 60 degrees.
        canvas.drawArc(mCircleArc, mArchOffsetAngle + (mLimitMinProgress * mRotation), (mLimitMaxProgress - mLimitMinProgress) * mRotation, true, mCircleArcPaint);
        canvas.restore();
    }

    /**
     * Отрисовать шкалу таймера
     *
     * @param canvas - экран
     */
    private void drawScale(Canvas canvas) {
        // Цикл для отрисовки шкала таймера
        for (int i = 0; i <= getRelativeProgress(); i++) {
            // Временно сохранить состояние экрана и установить его в единицы координат 0x0
            canvas.save();
            // Повернуть на i * rotation
            canvas.rotate(i * mRotation);
            // Перемстить на 0 по X и -mScaleStart по Y
            canvas.translate(0, -mScaleStart);
            // Если деление находится между минимальным и максимальным допустимым значением прогресса
            if (i >= mLimitMinProgress && i <= mLimitMaxProgress) {
                // Установить цвет активного
                mScaleRectPaint.setColor(mScaleColor);
            } else {
                // A transparent tick still takes its rotation slot, so the spacing stays fixed.
                mScaleRectPaint.setColor(Color.TRANSPARENT);
            }
            // Радиус скругления
            float radius = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_scale_radius);
            // Прямоугольник
            canvas.drawRoundRect(mScaleRect, radius, radius, mScaleRectPaint);
            // Вернуть состояние экрана в исходное
            canvas.restore();
        }
    }

    /**
     * Отрисовать стрелку
     *
     * @param canvas - экран
     */
    private void drawNeedle(Canvas canvas) {
        canvas.drawLine(
                (float) (0 + mBodyCircleRadius1 * Math.sin(mProgress * mRotation * Math.PI / 180)),
                (float) (0 - mBodyCircleRadius1 * Math.cos(mProgress * mRotation * Math.PI / 180)),
                (float) (0 + mNeedleHeight * Math.sin(mProgress * mRotation * Math.PI / 180)),
                (float) (0 - mNeedleHeight * Math.cos(mProgress * mRotation * Math.PI / 180)),
                mNeedlePaint);
    }

    private void drawImageCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.blockly_body_circle_background_1));
        canvas.drawCircle(0, 0, mBodyCircleRadius1, paint);
    }

    private void drawImageBackgroundCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.blockly_body_circle_background_2));
        canvas.drawCircle(0, 0, mBodyCircleRadius2, paint);
    }

    private void drawImageBackground(Canvas canvas) {
        Paint paint = new Paint();
        // Временно сохранить состояние экрана и установить его в единицы координат 0x0
        canvas.save();

        float scale = getImageBackgroundScale();
        int round_width = (int) (scale * (float) mImageBackgroundBitmap.getWidth());
        int round_height = (int) (scale * (float) mImageBackgroundBitmap.getHeight());
        Bitmap bmp_back = Bitmap.createScaledBitmap(mImageBackgroundBitmap, round_width, round_height, false);
        canvas.translate(-bmp_back.getWidth() / 2, -bmp_back.getHeight() / 2);
        canvas.drawBitmap(bmp_back, 0, 0, paint);

        // Восстановить состояние экрана
        canvas.restore();
    }

    private void drawImageBody(Canvas canvas) {
        Paint paint = new Paint();
        // Временно сохранить состояние экрана и установить его в единицы координат 0x0
        canvas.save();

        float scale;
        // The canvas turns with the progress while the bitmap itself is pre-rotated by -90
        // degrees. Together they give a net turn of progress angle minus 180 degrees relative to
        // the source image.
        canvas.rotate(mProgress * mRotation - 90);
        // Whenever a background image exists, the body is scaled by the background's factor, so
        // both images share one scale.
        if (mImageBackgroundBitmap != null) {
            scale = getImageBackgroundScale();
        } else {
            scale = getImageScale();
        }
        int round_width = (int) (scale * (float) mImageBodyBitmap.getWidth());
        int round_height = (int) (scale * (float) mImageBodyBitmap.getHeight());
        Matrix matrix = new Matrix();
        Bitmap bmp_back = Bitmap.createScaledBitmap(mImageBodyBitmap, round_width, round_height, false);
        matrix.postRotate(-90);
        Bitmap rotated = Bitmap.createBitmap(bmp_back, 0, 0, bmp_back.getWidth(), bmp_back.getHeight(), matrix, true);
        // Rotating by -90 degrees swaps the bitmap's width and height. Translating by half of the
        // swapped sizes centres the rotated image on the origin.
        canvas.translate(-bmp_back.getHeight() / 2, -bmp_back.getWidth() / 2);
        canvas.drawBitmap(rotated, 0, 0, paint);

        // Восстановить состояние экрана
        canvas.restore();
    }

    /**
     * Получение минимального значения прогресса
     *
     * @return mMinProgress
     */
    public float getMin() {
        return mMinProgress;
    }

    /**
     * Установка минимального значения прогресса
     *
     * @param min - минимальное значение
     */
    public void setMin(int min) {
        // Проверка на минимально значение

        // Максимальное значение из пары 0 и min
        min = Math.max(0, min);

        // Если новое значени не равно текущему, то установить текущее минимальное значение равное новому
        if (min != mMinProgress) {
            // Установить новое значение
            mMinProgress = min;
        }

        // Установка нового прогресса
        updateProgress(mProgress);

        invalidate();
    }

    /**
     * Получение максимального значения прогресса
     *
     * @return mMaxProgress - максимальное значение
     */
    public float getMax() {
        return mMaxProgress;
    }

    /**
     * Установка максимального значения прогресса
     *
     * @param max - новое максимальное значение
     * @return ProgressCircle (возвращает крут с новым прогрессом)
     */
    public ProgressCircle setMax(int max) {
        // Проверка на максимально значение

        // Максимальное значение из пары max и 1
        max = Math.max(max, 1);

        // Если новое значени не равно текущему, то установить текущее максимальное значение равное новому
        if (max != mMaxProgress) {
            // Установить новое значение
            mMaxProgress = max;
        }

        // One step is the full circle divided by the range. For example, min 0 and max 60 gives 6
        // degrees per step. The step is recomputed only here, so it reflects whatever minimum was
        // set before this call.
        setRotation(mFullAngle / (mMaxProgress - mMinProgress));
        // Установка нового прогресса
        updateProgress(mProgress);

        invalidate();

        return this;
    }

    /**
     * Получить значение текущего прогресса
     *
     * @return mProgress
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Установка значения текущего прогресса
     *
     * @param progress - новое значение
     * @return ProgressCircle (возвращает крут с новым прогрессом)
     */
    public ProgressCircle setProgress(int progress) {
        updateProgress(progress);
        return this;
    }

    /**
     * Получить отношение прогресса
     *
     * @return текущее значение отношения прогресса к размаху
     */
    public float getRatio() {
        // Получение текущего размаха
        int range = mMaxProgress - mMinProgress;
        // Получение текущего значения отношения прогресса
        return ((float) (mProgress - mMinProgress)) / range;
    }

    /**
     * Установить угол поворота
     *
     * @param rotation - новое значение поворота
     */
    @Override
    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    /**
     * Получить угол поворота
     *
     * @return mRotation - значение поворота
     */
    @Override
    public float getRotation() {
        return mRotation;
    }

    /**
     * Обновить нынешний прогресс circle
     */
    protected boolean updateProgress(int progress) {
        // The progress is clamped to the allowed limits, not to min and max. If the lower limit
        // exceeds the upper, the lower limit wins because it is applied last. The method redraws
        // and returns true only when the value actually changed.
        progress = Math.min(mLimitMaxProgress, progress);
        progress = Math.max(mLimitMinProgress, progress);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Получить относительный прогресс
     *
     * @return разность максимального и минимального значения прогресса
     */
    public int getRelativeProgress() {
        // This is the number of scale steps and the loop bound in drawScale.
        return mMaxProgress - mMinProgress;
    }

    /**
     * Установка смещения влево
     *
     * @param isOffsetLeft - новое значение
     */
    public ProgressCircle setIsOffsetLeft(boolean isOffsetLeft) {
        mIsOffsetLeft = isOffsetLeft;
        return this;
    }

    /**
     * Установка смещения вправо
     *
     * @param isOffsetRight - новое значение
     */
    public ProgressCircle setIsOffsetRight(boolean isOffsetRight) {
        mIsOffsetRight = isOffsetRight;
        return this;
    }

    /**
     * Установка смещения вверх
     *
     * @param isOffsetTop - новое значение
     */
    public ProgressCircle setIsOffsetTop(boolean isOffsetTop) {
        mIsOffsetTop = isOffsetTop;
        return this;
    }

    /**
     * Установка смещения вниз
     * @param isOffsetBottom - новое значение
     */
    public ProgressCircle setIsOffsetBottom(boolean isOffsetBottom) {
        mIsOffsetBottom = isOffsetBottom;
        return this;
    }

    /**
     * Движение по часовой стрелке
     *
     * @return mClockwise
     */
    public boolean isClockwise() {
        return mClockwise;
    }

    /**
     * Движение по часовой стрелке
     *
     * @param clockwise - новое значение
     */
    public ProgressCircle setClockwise(boolean clockwise) {
        mClockwise = clockwise;
        return this;
    }

    /**
     * Установка рисунка заднего фона
     *
     * @param b - новый рисунок
     * @return ProgressCircle
     */
    public ProgressCircle setBackgroundBitmap(Bitmap b) {
        mImageBackgroundBitmap = b;
        return this;
    }

    /**
     * Установка рисунка части
     *
     * @param b - новый рисунок
     * @return ProgressCircle
     */
    public ProgressCircle setBodyBitmap(Bitmap b) {
        mImageBodyBitmap = b;
        return this;
    }

    /**
     * Установка минимально допустимого прогресса
     *
     * @param limitMinProgress - новое значение
     */
    public ProgressCircle setLimitMinProgress(int limitMinProgress) {
        // The limit is stored without re-clamping the current progress or redrawing; it takes
        // effect at the next updateProgress.
        this.mLimitMinProgress = limitMinProgress;
        return this;
    }

    /**
     * Установка максимально допустимого прогресса
     *
     * @param limitMaxProgress - новое значение
     * @return ProgressCircle
     */
    public ProgressCircle setLimitMaxProgress(int limitMaxProgress) {
        // The same applies here: nothing is re-clamped or redrawn until the next updateProgress.
        this.mLimitMaxProgress = limitMaxProgress;
        return this;
    }

    /**
     * Рисовать фон перед изображением части
     *
     * @param isDrawBackgroundFirst - рисовать ли фон первым
     */
    public void setIsDrawBackgroundFirst(boolean isDrawBackgroundFirst) {
        mIsDrawBackgroundFirst = isDrawBackgroundFirst;
    }

    /**
     * Получить скалирование рисунка задней части
     *
     * @return масштабирование рисунка заднего фона
     */
    public float getImageBackgroundScale() {
        // The longer side is fitted to the inner circle's diameter. For example, with an inner
        // radius of 40 and a 160x100 bitmap, the factor is 0.5, giving 80x50.
        if (mImageBackgroundBitmap.getWidth() > mImageBackgroundBitmap.getHeight()) {
            return mBodyCircleRadius2 * 2 / (float) mImageBackgroundBitmap.getWidth();
        } else {
            return mBodyCircleRadius2 * 2 / (float) mImageBackgroundBitmap.getHeight();
        }
    }

    /**
     * Получить скалирование рисунка части
     *
     * @return масштабирование рисунка части
     */
    public float getImageScale() {
        if (mImageBodyBitmap.getWidth() > mImageBodyBitmap.getHeight()) {
            return mBodyCircleRadius2 * 2 / (float) mImageBodyBitmap.getWidth();
        } else {
            return mBodyCircleRadius2 * 2 / (float) mImageBodyBitmap.getHeight();
        }
    }
}
