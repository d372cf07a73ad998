package com.soldeto.verifyedittext;

public final class R {

    private R() {
    }

    public static final class attr {
        /**
         * The step text view's focused background
         */
        public static final int bgFocus = 0x7f040064;
        /**
         * The step text view's normal background
         */
        public static final int bgNormal = 0x7f040065;
        /**
         * code length
         */
        public static final int codeLength = 0x7f0400d8;
        /**
         * code margin
         */
        public static final int codeMargin = 0x7f0400d9;
        /**
         * code style
         */
        public static final int codeStyle = 0x7f0400da;
        /**
         * code text color
         */
        public static final int codeTextColor = 0x7f0400db;
        /**
         * code text size
         */
        public static final int codeTextSize = 0x7f0400dc;
        /**
         * 当输入框获得焦点时的文本颜色
         */
        public static final int focusContentColor = 0x7f0401b3;
        /**
         * 当获得焦点时背景的轮廓色
         */
        public static final int focusStrokeColor = 0x7f0401b4;
        /**
         * Whether content text is bold
         */
        public static final int isBold = 0x7f0401fd;
        /**
         * Whether just input numerical
         */
        public static final int isNumber = 0x7f040201;
        /**
         * 是否显示密码
         */
        public static final int isShowPwd = 0x7f040206;
        /**
         * 默认文本颜色
         */
        public static final int normalContentColor = 0x7f040313;
        /**
         * 默认背景轮廓色
         */
        public static final int normalStrokeColor = 0x7f040314;
        /**
         * 背景轮廓大小
         */
        public static final int strokeSize = 0x7f0403d1;
        /**
         * code height
         */
        public static final int tvHeight = 0x7f040467;
        /**
         * code width
         */
        public static final int tvWidth = 0x7f040468;

        private attr() {
        }
    }

    public static final class drawable {

        /**
         * 下划线样式,背景聚焦
         */
        public static final int verify_line_bg_focus = 0x7f0802a9;
        /**
         * 下划线样式,背景默认
         */
        public static final int verify_line_bg_normal = 0x7f0802aa;
        /**
         * 圆形边框样式,背景聚焦
         */
        public static final int verify_oval_bg_focus = 0x7f0802ab;
        /**
         * 圆形边框样式,背景默认
         */
        public static final int verify_oval_bg_normal = 0x7f0802ac;
        /**
         * 矩形边框样式,背景默认
         */
        public static final int verify_rectangel_bg_normal = 0x7f0802ad;
        /**
         * 矩形边框样式,背景聚焦
         */
        public static final int verify_rectangle_bg_focus = 0x7f0802ae;

        private drawable() {
        }
    }

    public static final class id {
        public static final int et_code = 0x7f0a00f4;
        public static final int et_code2 = 0x7f0a00f5;
        /**
         * code容器
         */
        public static final int ll_code = 0x7f0a022e;
        /**
         * code单个显示框
         */
        public static final int tv_code1 = 0x7f0a0399;
        public static final int tv_code2 = 0x7f0a039a;
        public static final int tv_code3 = 0x7f0a039b;
        public static final int tv_code4 = 0x7f0a039c;
        public static final int v1 = 0x7f0a045c;
        public static final int v2 = 0x7f0a045d;
        public static final int v3 = 0x7f0a045e;
        public static final int v4 = 0x7f0a045f;

        private id() {
        }
    }

    public static final class layout {
        /**
         * 验证框
         */
        public static final int verify = 0x7f0d013b;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12001d;

        private string() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a PhoneCode.
         *
         * @see #PhoneCode_bgFocus
         * @see #PhoneCode_bgNormal
         * @see #PhoneCode_codeLength
         * @see #PhoneCode_codeMargin
         * @see #PhoneCode_codeStyle
         * @see #PhoneCode_codeTextColor
         * @see #PhoneCode_codeTextSize
         * @see #PhoneCode_focusContentColor
         * @see #PhoneCode_focusStrokeColor
         * @see #PhoneCode_isBold
         * @see #PhoneCode_isNumber
         * @see #PhoneCode_isShowPwd
         * @see #PhoneCode_normalContentColor
         * @see #PhoneCode_normalStrokeColor
         * @see #PhoneCode_strokeSize
         * @see #PhoneCode_tvHeight
         * @see #PhoneCode_tvWidth
         */
        public static final int[] PhoneCode = {
                0x7f040064, 0x7f040065, 0x7f0400d8, 0x7f0400d9,
                0x7f0400da, 0x7f0400db, 0x7f0400dc, 0x7f0401b3,
                0x7f0401b4, 0x7f0401fd, 0x7f040201, 0x7f040206,
                0x7f040313, 0x7f040314, 0x7f0403d1, 0x7f040467,
                0x7f040468
        };
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#bgFocus}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:bgFocus
         */
        public static final int PhoneCode_bgFocus = 0;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#bgNormal}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:bgNormal
         */
        public static final int PhoneCode_bgNormal = 1;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#codeLength}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:codeLength
         */
        public static final int PhoneCode_codeLength = 2;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#codeMargin}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:codeMargin
         */
        public static final int PhoneCode_codeMargin = 3;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#codeStyle}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:codeStyle
         */
        public static final int PhoneCode_codeStyle = 4;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#codeTextColor}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:codeTextColor
         */
        public static final int PhoneCode_codeTextColor = 5;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#codeTextSize}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:codeTextSize
         */
        public static final int PhoneCode_codeTextSize = 6;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#focusContentColor}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:focusContentColor
         */
        public static final int PhoneCode_focusContentColor = 7;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#focusStrokeColor}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:focusStrokeColor
         */
        public static final int PhoneCode_focusStrokeColor = 8;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#isBold}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:isBold
         */
        public static final int PhoneCode_isBold = 9;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#isNumber}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:isNumber
         */
        public static final int PhoneCode_isNumber = 10;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#isShowPwd}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:isShowPwd
         */
        public static final int PhoneCode_isShowPwd = 11;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#normalContentColor}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:normalContentColor
         */
        public static final int PhoneCode_normalContentColor = 12;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#normalStrokeColor}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:normalStrokeColor
         */
        public static final int PhoneCode_normalStrokeColor = 13;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#strokeSize}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:strokeSize
         */
        public static final int PhoneCode_strokeSize = 14;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#tvHeight}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:tvHeight
         */
        public static final int PhoneCode_tvHeight = 15;
        /**
         * <p>This symbol is the offset where the {@link com.soldeto.verifyedittext.R.attr#tvWidth}
         * attribute's value can be found in the {@link #PhoneCode} array.
         *
         * @see #PhoneCode
         * @attr name com.soldeto.verifyedittext:tvWidth
         */
        public static final int PhoneCode_tvWidth = 16;

        private styleable() {
        }
    }
}
