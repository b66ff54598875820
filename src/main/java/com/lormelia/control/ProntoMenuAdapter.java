package com.lormelia.control;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletec.R;
import com.briletec.utils.ProntoConfguration;

public class ProntoMenuAdapter extends BaseAdapter
{
    private Context mContext;
    private int[] menu_items_image = { R.drawable.account_menu,
            R.drawable.ivr_menu, R.drawable.help_menu, R.drawable.message_menu,
            R.drawable.faq_menu, R.drawable.feedback_menu,
            R.drawable.privacy_menu, R.drawable.theme_menu, R.drawable.exit_menu };

    private int[] menu_items_image_no_theme = { R.drawable.account_menu,
            R.drawable.ivr_menu, R.drawable.help_menu, R.drawable.message_menu,
            R.drawable.faq_menu, R.drawable.feedback_menu,
            R.drawable.privacy_menu, R.drawable.exit_menu };

    private boolean newMessageAvailable = false;
    
    private LayoutInflater layoutInflater;

    private String[] menu_items_name = { "Account", "IVR", "Help", "Inbox",
            "FAQ", "Feedback", "Privacy", "Themes", "Exit" };

    
    private String[] menu_items_name_no_theme = { "Account", "IVR", "Help", "Inbox",
            "FAQ", "Feedback", "Privacy", "Exit" };

    private int[] menu_item_ids = {
            R.string.accounts_menu, 
            R.string.ivr_menu, 
            R.string.help_menu,
            R.string.inbox_menu, 
            R.string.faq_menu, 
            R.string.feedback_menu, 
            R.string.privacy_menu, 
            R.string.themes_menu, 
            R.string.exit_menu };
    
    
    private int[] menu_item_ids_no_theme = { 
            R.string.accounts_menu, 
            R.string.ivr_menu, 
            R.string.help_menu,
            R.string.inbox_menu, 
            R.string.faq_menu, 
            R.string.feedback_menu, 
            R.string.privacy_menu, 
            R.string.exit_menu };

    
    public ProntoMenuAdapter( Context c )
    {
        mContext = c;
        layoutInflater = LayoutInflater.from( mContext );
    }

    @Override
    public int getCount()
    {
        return ProntoConfguration.allowThemeChange() ? menu_items_name.length :menu_items_name_no_theme.length ;
    }

    @Override
    public Object getItem( int position )
    {
        return ProntoConfguration.allowThemeChange() ? menu_items_name[position] : menu_items_name_no_theme[position];
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder ;
        
        if ( convertView == null )
        {
            convertView = layoutInflater.inflate( R.layout.pronto_menu_item,
                    parent, false );
            viewHolder = new ViewHolder() ;
            viewHolder.menuIcon = (TextView) convertView.findViewById( R.id.menu_item );
            viewHolder.menuIndicator = (TextView) convertView.findViewById( R.id.tab_badge ); 
            convertView.setTag(viewHolder);
        }  
        else 
        {
           viewHolder =  (ViewHolder) convertView.getTag();
        }
        
        try
        {
            if (ProntoConfguration.allowThemeChange()) {
                
                viewHolder.menuIcon.setText( "" + mContext.getResources().getString( menu_item_ids[position] ) );
                viewHolder.menuIcon.setCompoundDrawablesWithIntrinsicBounds( 0, menu_items_image[position], 0, 0 ); 
            }
            else{
                viewHolder.menuIcon.setText( "" + mContext.getResources().getString( menu_item_ids_no_theme[position] ) );
                viewHolder.menuIcon.setCompoundDrawablesWithIntrinsicBounds( 0, menu_items_image_no_theme[position], 0, 0 ); 
            }
            viewHolder.menuIcon.setGravity( Gravity.CENTER );
            viewHolder.menuIcon.setTextColor( mContext.getResources().getColor( R.color.digits_color ) );
               
            if (isNewMessageAvailable() && position == 3){
               viewHolder.menuIndicator.setVisibility( View.VISIBLE );
            }else{
               viewHolder.menuIndicator.setVisibility( View.GONE );
            }
            
            
        }
        catch ( Exception e )
        {
           
        }
        
        convertView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT,getCellHeight()) );
        
        return convertView;
    }
    
    // Cell height is half the screen width
    private int getCellHeight()
    {
        
        DisplayMetrics displayMetrics =  mContext.getResources().getDisplayMetrics() ;
        
        int width=displayMetrics.widthPixels;
        
        return width/2 ;
    }
    
    public static class ViewHolder
    {
        
        TextView menuIcon ;
        TextView menuIndicator ;
       
    }
    
    public boolean isNewMessageAvailable() {
        return newMessageAvailable;
    }

    public void setNewMessageAvailable( boolean isNewMessageAvailable )
    {
        this.newMessageAvailable = isNewMessageAvailable;
    }
}
