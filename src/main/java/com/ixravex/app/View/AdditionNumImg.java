/*
 * Shows one digit as an image. setNum stores the number and swaps the background to the drawable
 * for that digit, and -1 selects an unfocused placeholder image. Values outside -1 to 9 are still
 * stored, but they leave the background as it was. getNum returns the stored value, which is -1
 * until setNum is first called.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixravex.app.R;

public class AdditionNumImg extends ImageView {
    /**
     * -1 means no digit. It is the starting value, but no background is applied until setNum runs.
     */
    private int num = -1;

    public AdditionNumImg(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public int getNum(){
        return this.num;
    }

    public void setNum(int t){
        this.num = t;
        switch (t) {
            case -1: {
                setBackgroundResource(R.drawable.num_unfocus);
                break;
            }
            case 0: {
                setBackgroundResource(R.drawable.num_zero);
                break;
            }
            case 1: {
                setBackgroundResource(R.drawable.num_one);
                break;
            }
            case 2: {
                setBackgroundResource(R.drawable.num_two);
                break;
            }
            case 3: {
                setBackgroundResource(R.drawable.num_three);
                break;
            }
            case 4: {
                setBackgroundResource(R.drawable.num_four);
                break;
            }
            case 5: {
                setBackgroundResource(R.drawable.num_five);
                break;
            }
            case 6: {
                setBackgroundResource(R.drawable.num_six);
                break;
            }
            case 7: {
                setBackgroundResource(R.drawable.num_seven);
                break;
            }
            case 8: {
                setBackgroundResource(R.drawable.num_eight);
                break;
            }
            case 9: {
                setBackgroundResource(R.drawable.num_nine);
                break;
            }
        }
    }
}
