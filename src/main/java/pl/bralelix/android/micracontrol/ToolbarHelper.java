package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Klasa udostepniajaca metody pomcnicze przy korzystaniu z {@link Toolbar}.
 *
 */
public class ToolbarHelper
{
   /**
    * Przygotowanie paska {@link Toolbar} do uzycia.
    * Ustawianie wysokosci paska (dodanie wysokosci paska statusu, gdy jest on nakladany na aplikacje),
    * ustawianie kolorowego tla, ustawianie paska jako paska glownego.
    * 
    * @param toolbar pasek {@link Toolbar} do przygotowania.
    * @param activity aktywnosc ustawiajaca pasek.
    */
   public static void prepare(Toolbar toolbar, AppCompatActivity activity)
   {
      prepareOnlyToolbar(toolbar, activity);
      activity.setSupportActionBar(toolbar);
   }

   /**
    * Przygotowanie paska {@link Toolbar} do uzycia, ale bez ustawiania go jako paska glownego.
    * Ustawianie wysokosci paska (dodanie wysokosci paska statusu, gdy jest on nakladany na aplikacje), 
    * ustawianie kolorowego tla.
    * 
    * @param toolbar pasek {@link Toolbar} do przygotowania.
    * @param activity aktywnosc ustawiajaca pasek.
    */
   public static void prepareOnlyToolbar(Toolbar toolbar, Activity activity)
   {
      // Raw layout height, so the toolbar needs a fixed pixel height for the sums and the gradient
      // size to hold.
      int layoutHeight = toolbar.getLayoutParams().height;
      if (Utils.isStatusBarOverlaying())
      {
         int statusBarHeight = Utils.getStatusBarHeight(activity);
         // For example, 56 px plus a 24 px status bar gives 80 px. The same 24 px goes into top
         // padding, so the content stays below the status bar.
         layoutHeight += statusBarHeight;

         toolbar.setLayoutParams(getPreparedLayoutParams(toolbar, layoutHeight));
         toolbar.setPadding(
             toolbar.getPaddingLeft(), statusBarHeight, 
                 toolbar.getPaddingRight(), toolbar.getPaddingBottom());
      }

      toolbar.setTitle(""); //$NON-NLS-1$

      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // The gradient covers the full screen width and the final toolbar height.
      GradientDrawable drawable = GradientHelper.getGradientDrawable(activity,
              displayMetrics.widthPixels, layoutHeight);
      // setBackground exists from API 16. Older versions only have setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
         toolbar.setBackground(drawable);
      }
      else
      {
         toolbar.setBackgroundDrawable(drawable);
      }
   }
   
   /**
    * Builds new params of the same class the parent uses, with width MATCH_PARENT and the given
    * height. Margins and rules from the old params are not carried over.
    */
   private static ViewGroup.LayoutParams getPreparedLayoutParams(View view, int viewHeight)
   {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      if (params instanceof LinearLayout.LayoutParams)
      {
         params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
      }
      else if (params instanceof RelativeLayout.LayoutParams)
      {
         params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
      }
      else if (params instanceof FrameLayout.LayoutParams)
      {
         params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
      }
      else
      {
         params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
      }
      return params;
   }

}
