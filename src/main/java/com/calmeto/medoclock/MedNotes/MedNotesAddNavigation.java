/*
 * Screen for writing a new note or changing an existing one, selected by the "isEdit" extra sent
 * from MedNotesActivity. onCreate reads the extras before setResources, so the text field can be
 * prefilled, and then wires the tabs, title, back button and save button. On save, the text either
 * becomes a new NotesModel row or overwrites the note at noteIndex in a fresh queryForAll list,
 * and the screen finishes. The text watcher keeps the save button disabled and the pencil hint
 * visible whenever the field is empty.
 */
package com.calmeto.medoclock.MedNotes;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.util.List;

public class MedNotesAddNavigation extends MyMedClockActivity {

    /**
     * View name and analytics prefix for this screen.
     */
    public static final String kViewControllerID = "Section_Med Contacts_Add Note";

    Button addButtonImage;

    ImageView pencilImage, backButtonImageView;

    EditText noteTextInput;

    /**
     * Set only in edit mode, and used to prefill the text field.
     */
    String noteStringFromIntent;

    /**
     * Position of the edited note in the notes list; meaningful only when isEdit is true.
     */
    int noteIndex;

    boolean isEdit;

    @Override
    public void onResume() {
        super.onResume();

        singletonAnalyticsLogger.getInstance(). 
            cAnalytics_TrackViewToAll( kViewControllerID );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Keeps the soft keyboard closed when the screen opens.
        getWindow(). setSoftInputMode( 
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        setContentView( R.layout.add_note_layout );

        // The "isEdit" extra must be present. Only "YES", in any letter case, selects edit mode,
        // and any other value means add.
        if ( getIntent(). getExtras(). getString( "isEdit" ). equalsIgnoreCase( "YES" ) )
        {
            isEdit = true;

            noteStringFromIntent = getIntent(). getExtras(). getString( "noteText" );

            noteIndex = getIntent(). getExtras(). getInt( "noteIndex" );
        }
        else 
            isEdit = false;
            
        // setResources reads isEdit and the note text, so it has to run after the extras are read.
        setResources();
        setUpTabs(); 
        setListenersOnTabs();
        setUpNavigationTitle();
        setBackButtonListener();
        setAddListener();
    }

    @Override
    public void setUpTabs() {
        tabNotesImage.setPressed( true );
        tabNotesImage.setClickable( false );
        tabNotesImage.setEnabled( false );
    }

    @Override
    public void setDateView() {

    }

    @Override
    public void setUpMain() {
        return;
    }

    @Override
    public void setUpNavigationTitle() {
        navigationTitleView.setText( getString( R.string.Note ) );
    }

    @Override
    public void setNavigationAddButtonListener() {

    }

    @Override
    public void setResources() {
        tabMedClockImage = ( ImageView ) findViewById( R.id.medTabImage );

        tabAppImage = ( ImageView ) findViewById( R.id.appTabImage );

        tabNotesImage = ( ImageView ) findViewById( R.id.notesTabImage );

        tabHomeImage = ( ImageView ) findViewById( R.id.homeTabImage );

        navigationTitleView = ( TextView )this. findViewById(   R.id.navTitleView );

        backButtonImageView = ( ImageView ) this. findViewById(  R.id.navBackButtonImage );

        addButtonImage = ( Button ) this. findViewById(   R.id.addButtonWhiteImage );

        noteTextInput  = ( EditText ) this. findViewById( R.id.notesEditText );

        pencilImage = ( ImageView ) this. findViewById(   R.id.pencilImage );

        // In edit mode the existing text is shown, with the cursor placed after its last
        // character.
        if ( isEdit )
        {
            noteTextInput. setText( noteStringFromIntent );

            // place cursor at end of edittext
            noteTextInput.setSelection( noteTextInput.getText(). length() );
        }
    }

    public void setBackButtonListener() {
        backButtonImageView. setOnClickListener( new View. OnClickListener() 
        {

            @Override
            public void onClick( View v ) {
                // Leaves without saving, and the list screen rebuilds itself on resume.
                finish();
            }

        } );
    }

    public void setAddListener() {

        addButtonImage. setOnClickListener( new View. OnClickListener() 
        {
            public void onClick( View v ) 
            {
                String note = noteTextInput. getText(). toString();

                if (note. length() == 0 )
                {
                    note = "";
                }

                // Only the text of this model is used in edit mode. Its id is not, because the
                // existing row is updated instead.
                NotesModel item = new NotesModel( note );

                if ( isEdit )
                {
                    singletonAnalyticsLogger.getInstance().
                        cAnalytics_TrackEventsToAll( "Actions",
                            "Section_Med Contacts_Add Note_Save Changes",
                        null, 0 );
                    
                    saveCurrentNoteToDataBase( item );
                }
                else 
                {
                    singletonAnalyticsLogger.getInstance().
                        cAnalytics_TrackEventsToAll( "Actions",
                            "Section_Med Contacts_Add Note_Add New Notes",
                            null, 0 );
                    
                    addNoteToDataBase( item );
                }
                
                //hide keyboard
                //Force soft KB to hide
                InputMethodManager imm = ( InputMethodManager )
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Closes the keyboard after saving. The screen has already called finish by this
                // point.
                imm. hideSoftInputFromWindow( noteTextInput. 
                    getWindowToken(), 0);
            }

        } );

        // The watcher is added after setResources has prefilled the text, so the prefill does not
        // trigger it and the button keeps its enabled default in edit mode.
        noteTextInput. addTextChangedListener( searchTextWatcher );

        if ( isEdit )
        {
            pencilImage. setVisibility( View. INVISIBLE );
        }
        else{
            // no cursor unless touched
            noteTextInput. setCursorVisible( false );

            // show pencil
            pencilImage. setVisibility( View. VISIBLE );

            //disable addButton
            addButtonImage. setEnabled( false );
            addButtonImage. setAlpha( .5f );
        }
        // Returning false lets the EditText still handle the touch, so focus and cursor placement
        // work as usual.
        noteTextInput. setOnTouchListener(new View. OnTouchListener() 
        {

            @Override
            public boolean onTouch( View v , MotionEvent event ) 
            {
                // show cursor and delete pencil image
                if ( event. getAction() == MotionEvent.ACTION_UP ) 
                {
                    pencilImage. setVisibility( View. INVISIBLE );
                    noteTextInput. setCursorVisible( true );
                }
                return false;
            }

        } );
    }

    // gets handle to note, update, and refresh it
    public void saveCurrentNoteToDataBase( NotesModel note ) {
        // get List, change index for item
        RuntimeExceptionDao<NotesModel, String> notesDao = getHelper().getNotesDao();

        // Requeries and indexes by noteIndex, which relies on this query returning notes in the
        // same order as the list screen's query.
        List<NotesModel> list = notesDao. queryForAll();

        NotesModel noteToEdit = list.get( noteIndex );

        // ADD TO DATA BASE
        noteToEdit. note = note. note;

        // Writes the new text back to the existing row, matched by the row's id.
        notesDao. update( noteToEdit );
        notesDao. refresh( noteToEdit );

        // back out
        finish();
    }

    public void addNoteToDataBase( NotesModel note ) 
    {
        // ADD TO DATA BASE
        RuntimeExceptionDao<NotesModel, String> notesDao = getHelper().getNotesDao();

        // Inserts a new row, and OrmLite fills in the generated id.
        notesDao. create( note );

        // back out
        finish();
    }

    /**
     * The hardware back button does nothing. The back image is the way to leave without saving.
     */
    @Override
    public void onBackPressed() 
    {
        // Disable Back Button
        return;
    }

    
    
    private TextWatcher searchTextWatcher = new TextWatcher() 
    {

    @Override
    public void onTextChanged( CharSequence s, int start, int before,  int count ) 
    { 

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,  int count, int after) 
    {
    }

    @Override
    public void afterTextChanged( Editable s ) 
    {
        String temp = s. toString();
        // An empty field brings back the hint state: pencil shown, cursor hidden, and the save
        // button disabled at half opacity.
        if ( temp. length() == 0 ) 
        {            
            pencilImage.setVisibility(View.VISIBLE);
            noteTextInput.setCursorVisible(false);
            addButtonImage. setEnabled( false );
            addButtonImage. setAlpha( .5f );
        } 
        else 
        {
            pencilImage.setVisibility(View.INVISIBLE);
            noteTextInput.setCursorVisible(true);
            addButtonImage. setEnabled( true );
            addButtonImage. setAlpha( 1 );   
        }
    }
};

}
