/*
 * Builds the settings screen: a three-column grid of tiles, a clock, a subscription expiry line
 * and navbar handling. Each tile is a SettingsItem whose onSelected runs its own action. onCreate
 * applies the language and inflates the layout, then sets up the navbar, the tile list and the
 * clock. The navbar's reset case indexes into `items`, which setupMenu fills. Tile actions open
 * dialogs, start the recordings screen, or after a confirmation clear stored data and then either
 * restart at StartActivity or fetch packages again. MenuAdapter and MenuViewHolder render `items`
 * and pass each tap to the tapped tile.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.dialogs.AccountInfoDialog;
import com.talnovik.RkPlus2023.dialogs.LanguageDialog;
import com.talnovik.RkPlus2023.dialogs.LockPackagesDialog;
import com.talnovik.RkPlus2023.dialogs.PasswordDialog;
import com.talnovik.RkPlus2023.dialogs.PlayerDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener
{
    private RecyclerView menuRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private MenuAdapter menuAdapter;

    //navbar
    private LinearLayout resetItem;
    private LinearLayout settingsItem;
    private LinearLayout exitItem;

    /**
     * Filled once in setupMenu. It does not change while the screen stays open.
     */
    private TextView expireDateView;

    /**
     * Tiles in display order. Index 1 must stay the reset tile, because the navbar's reset item
     * calls items.get(1).
     */
    private List<SettingsItem> items;

    private void setupMenu() {
        Toolbar toolbar = findViewById( R.id.toolbar );
        Button backButton = findViewById( R.id.btn_back );

        expireDateView = findViewById( R.id.txt_expire_date );

        // A missing preference gives "", so the line then reads "Expires on: " with nothing after
        // it.
        expireDateView.setText( "Expires on: " + "" + DeviceUtils.getPreferences( this ).getString( "SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "" ) );

        items = new ArrayList<>();

        // Chooses the password dialog's mode by whether a lock password is stored. Both paths open
        // LockPackagesDialog on success, and they differ only in the failure toast.
        SettingsItem lockItem = new SettingsItem() {
            @Override
            public void onSelected() {

                // A missing key and an empty stored value are treated the same way, and both lead
                // to mode 3.
                if ( DeviceUtils.getPreferences( SettingsActivity.this ).getString( "SP_VAR_PACKAGES_LOCK_PASSWORD", "" ).length() == 0 ) {

                    PasswordDialog passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt( "MODE", 3 );
                    passwordDialog.setArguments( bundle );

                    passwordDialog.setListener( new PasswordDialog.PasswordResultListener() {
                        @Override
                        public void onResult( boolean success )
                        {
                            if ( success ) {
                                // The package lock dialog opens only after the password dialog
                                // reports success.
                                LockPackagesDialog lockPackagesDialog = new LockPackagesDialog();
                                lockPackagesDialog.setListener( new LockPackagesDialog.DismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                } );
                                lockPackagesDialog.show( getSupportFragmentManager(), "lock_packages" );
                            } else {
                                Toast.makeText( SettingsActivity.this, R.string.txt_enter_valid_password, Toast.LENGTH_SHORT  ).show();
                            }
                        }
                    } );

                    passwordDialog.show( getSupportFragmentManager(), "password_fragment" );

                } else {
                    // Mode 0 is used when a lock password is already stored.
                    final PasswordDialog passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt( "MODE", 0 );
                    passwordDialog.setArguments( bundle );

                    passwordDialog.setListener( new PasswordDialog.PasswordResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            if ( success ) {
                                LockPackagesDialog lockPackagesDialog = new LockPackagesDialog();
                                lockPackagesDialog.setListener( new LockPackagesDialog.DismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                } );
                                lockPackagesDialog.show( getSupportFragmentManager(), "lock_packages" );
                            } else {
                                Toast.makeText( getApplicationContext(), "Wrong Password", Toast.LENGTH_LONG ).show();
                            }
                        }
                    } );

                    passwordDialog.show( getSupportFragmentManager(), "password_fragment" );
                }
            }
        };

        lockItem.title = getResources().getString( R.string.txt_lock_packages );
        lockItem.iconRes = R.drawable.ic_lock_outline_black_24dp;

        // Asks for confirmation and shows the stored activation code in parentheses in the
        // message. Declining only dismisses the dialog.
        SettingsItem resetItem = new SettingsItem() {
            @Override
            public void onSelected() {

                DeviceUtils.showConfirmDialog( SettingsActivity.this,
                        getResources().getString( R.string.txt_reset_application ), getResources().getString( R.string.txt_reset_application_desc ) + " (" + DeviceUtils.getPreferences( SettingsActivity.this ).getString( "SP_VAR_ACTIVATION_CODE", "" ) + ")",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears every key in these preferences, including the activation
                                // code, lock password and expiry date read in this file. apply
                                // writes to disk asynchronously.
                                DeviceUtils.getPreferences( SettingsActivity.this ).edit().clear().apply();

                                SysDatabaseHelper sysDatabaseHelper = new SysDatabaseHelper( SettingsActivity.this );

                                // Stored categories and channels are deleted as well, so the app
                                // restarts without cached content.
                                sysDatabaseHelper.deleteCategories();
                                sysDatabaseHelper.deleteChannels();

                                // StartActivity is launched first, and finish then removes this
                                // screen from the back stack.
                                Intent activationIntent = new Intent( SettingsActivity.this, StartActivity.class);
                                startActivity( activationIntent );
                                finish();

                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialogInterface, int i ) {
                                dialogInterface.dismiss();
                            }
                        } );
            }
        };

        resetItem.title = getResources().getString( R.string.txt_reset );
        resetItem.iconRes = R.drawable.ic_autorenew_black_24dp;

        // On confirmation it deletes stored categories and channels, then requests packages from
        // ContentManager with the flag set to true. A toast reports whichever callback fires.
        SettingsItem refreshItem = new SettingsItem() {
            @Override
            public void onSelected() {

                DeviceUtils.showConfirmDialog( SettingsActivity.this, getResources().getString( R.string.txt_refresh_packages ), getResources().getString( R.string.txt_refresh_packages_desc ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        SysDatabaseHelper sysDatabaseHelper = new SysDatabaseHelper( SettingsActivity.this );

                        // The local categories and channels are removed before the fetch, so they
                        // are already gone if the request fails.
                        sysDatabaseHelper.deleteCategories();
                        sysDatabaseHelper.deleteChannels();

                        ContentManager.getInstance().getPackages( new ContentManager.PackageListCallback()
                        {
                            @Override
                            public void onSuccess( List<Category> categories )
                            {
                                Toast.makeText( SettingsActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT ).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                Toast.makeText( SettingsActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT ).show();
                            }
                        }, true );

                        // Dismisses right after the request starts, without waiting for its
                        // result.
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                } );
            }
        };

        refreshItem.title = getResources().getString( R.string.txt_refresh_packages );
        refreshItem.iconRes = R.drawable.ic_autorenew_black_24dp;

        // Shows LanguageDialog under the tag "language_fragment".
        SettingsItem languageItem = new SettingsItem() {
            @Override
            public void onSelected() {
                LanguageDialog languageDialog = new LanguageDialog();
                languageDialog.setListener( new LanguageDialog.LanguageListener() {
                    @Override
                    public void onLanguageSelected(int language) {

                    }

                    @Override
                    public void onCancel() {

                    }
                } );
                languageDialog.show( getSupportFragmentManager(), "language_fragment" );
            }
        };

        languageItem.title = getResources().getString( R.string.txt_language );
        languageItem.iconRes = R.drawable.ic_language_black_24dp;

        // Recordings tile: opens the list of recorded streams.
        SettingsItem recordingItem = new SettingsItem() {
            @Override
            public void onSelected() {
                Intent recordingIntent = new Intent( SettingsActivity.this, RecordingsActivity.class );
                startActivity( recordingIntent );
            }
        };


        recordingItem.title = getResources().getString( R.string.txt_recordings );
        recordingItem.iconRes = R.drawable.ic_radio_button_checked_black_24dp;

        // Shows PlayerDialog under the tag "player_fragment".
        SettingsItem playerItem = new SettingsItem() {
            @Override
            public void onSelected() {
                PlayerDialog playerDialog = new PlayerDialog();
                playerDialog.setListener( new PlayerDialog.PlayerListener() {
                    @Override
                    public void onPlayerSelected(int player) {

                    }

                    @Override
                    public void onCancel() {

                    }
                } );
                playerDialog.show( getSupportFragmentManager(), "player_fragment" );
            }
        };

        playerItem.title = getResources().getString( R.string.txt_set_video_player );
        playerItem.iconRes = R.drawable.ic_baseline_play_circle_outline_24;

        // Shows AccountInfoDialog with no listener attached.
        SettingsItem accountItem = new SettingsItem() {
            @Override
            public void onSelected() {
                AccountInfoDialog accountInfoDialog = new AccountInfoDialog();
                accountInfoDialog.show( getSupportFragmentManager(), "info_fragment" );
            }
        };

        accountItem.title = getResources().getString( R.string.txt_account_info );
        accountItem.iconRes = R.drawable.ic_baseline_account_circle_24;

        // The order here sets the tile order. With three columns, the seven tiles form three rows:
        // lock, reset, refresh, then language, account, player, then recordings.
        items.add( lockItem );
        items.add( resetItem );
        items.add( refreshItem );
        items.add( languageItem );
        items.add( accountItem );
        items.add( playerItem );
        items.add( recordingItem );

        menuRecycler = findViewById( R.id.rv_menu );

        // Three columns, matching the row layout described above the add calls.
        layoutManager = new GridLayoutManager( this, 3 );


        menuAdapter = new MenuAdapter();

        menuRecycler.setLayoutManager( layoutManager );
        menuRecycler.setAdapter( menuAdapter );
    }

    /**
     * `h:mm` has no leading zero and no AM/PM marker, so 15:05 shows as 3:05.
     */
    private void setupClock()
    {
        final TextView clockView = findViewById( R.id.txt_clock );

        new TimeTicker( this ).addListener( new TimeTicker.TimeListener()
        {
            @Override
            public void onTick( Time time )
            {

            }

            @Override
            public void onTickSecond( Time time )
            {
                clockView.setText( DateFormat.format( "h:mm", time.toMillis( true ) ).toString() );
            }
        } );

    }

    /**
     * Registers this activity as the click listener for the three navbar items. onClick decides
     * what each one does.
     */
    private void setupNavbar() {
        final EditText searchView = findViewById( R.id.etxt_navbar_search );

        resetItem = findViewById( R.id.navbar_item_reset );
        settingsItem = findViewById( R.id.navbar_item_settings );
        exitItem = findViewById( R.id.navbar_item_exit );

        resetItem.setOnClickListener( this );
        settingsItem.setOnClickListener( this );
        exitItem.setOnClickListener( this );
    }

    /**
     * From just above Honeycomb up to KitKat it hides only the navigation bar. From KitKat on,
     * IMMERSIVE_STICKY makes bars swiped into view hide again by themselves.
     */
    public void hideSystemUi()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility
                    (
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
    }

    /**
     * Back and the navbar's exit close the screen; the navbar's reset runs the reset tile. The
     * navbar's settings item leads to this screen, so it matches nothing.
     */
    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.btn_back:
            case R.id.navbar_item_exit:
                finish();
                break;
            case R.id.navbar_item_reset:
                // Index 1 is the reset tile only because of the add order in setupMenu. Reordering
                // `items` would make this run a different tile.
                items.get( 1 ).onSelected();
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Runs before setContentView, so the layout is inflated after the language has been
        // applied.
        DeviceUtils.applyLanguage( getBaseContext() );
        setContentView( R.layout.activity_settings );

        hideSystemUi();
        setupNavbar();
        // Runs after setupNavbar and before the first layout pass, so `items` is filled before the
        // adapter is asked for a count.
        setupMenu();
        setupClock();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * One tile: an icon, a title and an action. Each instance gets its title and iconRes after
     * construction and before it is added to `items`, so bind always sees both set.
     */
    abstract class SettingsItem {
        public int iconRes;
        public String title;
        public abstract void onSelected();
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder>
    {
        @Override
        public int getItemCount() {
            // RecyclerView calls this often, so the line is logged on every layout pass.
            Log.i( "Items Count: ", items.size() + "");
            return items.size();
        }

        @Override
        public void onBindViewHolder( MenuViewHolder holder, int position ) {
            holder.bind( position );
        }

        @Override
        public MenuViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View view = inflater.inflate( R.layout.main_menu_item, parent, false );
            return new MenuViewHolder( view );
        }
    }

    /**
     * Holds the tile position from its last bind. A tap runs that tile's onSelected.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;

        private ImageView iconView;
        private TextView titleView;

        private int position;

        public MenuViewHolder( View itemView ) {
            super( itemView );
            holder = itemView.findViewById( R.id.holder );
            iconView = itemView.findViewById( R.id.img_item );
            titleView = itemView.findViewById( R.id.txt_title );
            holder.setOnClickListener( this );
        }

        public void bind( int position ) {
            // Saved here so that onClick reaches the tile that is currently bound to this row.
            this.position = position;

            SettingsItem item = items.get( position );

            iconView.setImageResource( item.iconRes );
            titleView.setText( item.title );
        }

        @Override
        public void onClick( View view ) {
            // Looks the tile up by the saved position at tap time rather than holding the item
            // itself.
            SettingsItem item = items.get( position );
            item.onSelected();
        }
    }
}
