/*
 * Runs one find-or-replace step of a note's search on a worker thread, then applies the result to
 * the views through the given handler. The worker reads the editor text and cursor. If the cursor
 * still sits at the end of the previous match and that text equals searchQuery, it swaps in
 * placeholderText. It then finds the next occurrence after the cursor and builds a highlighted
 * SpannableString. The posted runnable shows that text, then selects and scrolls to the match. It
 * also updates the replacement count and hides the keyboard and progress bar. Both halves share
 * state only through the note's fields.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class FindReplaceTask implements Runnable{

	private final mynote note;
	private final android.os.Handler handler;
	
	public FindReplaceTask(mynote note,android.os.Handler handler) {
		this.note = note;
		this.handler = handler;
	}
	@Override
	public void run() {
		// Tells the UI step to write the text back even when no further match is found.
		note.textReplaced = false;
		try{
			boolean atLastMatch;
			String selectedText;
			note.currentText = note.editor.getText().toString();
			note.cursorPosition = note.editor.getSelectionEnd();
			// the previous match ends at the cursor: replace it before searching on
			atLastMatch = note.matchStart == note.matchEnd - note.searchQuery.length()
                    & note.matchEnd == note.cursorPosition;
			// The & above evaluates both comparisons. With query "cat", matchStart 4, matchEnd 7
			// and cursor 7, the result is true, so the text at 4..7 becomes a candidate for
			// replacement.
			if((atLastMatch)){
				selectedText = "";
				// The tail is set before any replacement, so the search below still has text to
				// scan if nothing is replaced.
				note.textAfterCursor = note.currentText.substring(note.cursorPosition).toLowerCase();
				try{
					// The text is lowercased before comparing, as the query is (StartLoadClick).
					// Stale offsets throw here and leave selectedText empty, so nothing is replaced.
					selectedText = note.currentText.toLowerCase().substring(note.matchStart, note.matchEnd);
				}catch(Exception ignored) {
				}
				// Only an exact lowercased match is replaced; if the user edited those characters,
				// the step skips replacing and just searches on.
				if(selectedText.equals(note.searchQuery)){
					String textBefore = note.currentText.substring(0, note.matchStart);
					note.textAfterCursor = note.currentText.substring(note.matchEnd);
					// For "a cat sat" with match 2..5 and placeholder "dog", this gives "a dog
					// sat" and cursor 2+3=5, so the search resumes after the inserted text.
					note.currentText = textBefore + note.placeholderText + note.textAfterCursor;
					
					note.textReplaced = true;
					// Lowercased so that contains and indexOf compare against the lowercased
					// query.
					note.textAfterCursor = note.textAfterCursor.toLowerCase();
					note.cursorPosition = note.matchStart + note.placeholderText.length();
					note.replaceIndex ++;
				}
			}else{
				note.textAfterCursor = note.currentText.substring(note.cursorPosition).toLowerCase();
			}
			if(note.textAfterCursor.contains(note.searchQuery)){
				// indexOf counts from the tail, so the cursor offset is added back: cursor 5, tail
				// " sat cat" and query "cat" give matchStart 10 and matchEnd 13.
				note.matchStart = note.cursorPosition + note.textAfterCursor.indexOf(note.searchQuery);
				note.matchEnd = note.matchStart + note.searchQuery.length();
				note.spannable = new SpannableString(note.currentText);
				
				note.spannable.setSpan(new BackgroundColorSpan(Color.rgb(246,238,164)),
						note.matchStart, note.matchEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Moving the cursor past this match makes the next run search beyond it.
				note.cursorPosition = note.matchEnd;
				
			}
			
		}catch(Exception ignored){
			// busy is also cleared here, but the UI step below is still posted after a failure.
			note.busy = false;		
		}

		handler.post(new Runnable(){

		@SuppressLint("SetTextI18n")
		@Override
			public void run() {
				note.busy = false;

				try{
					// This repeats the worker's test on the same fields to choose between showing
					// the highlight and showing plain text.
					if(note.textAfterCursor.contains(note.searchQuery)){
						note.findNextButton.setText(note.getString(R.string.findnext));
						note.editor.setText(note.spannable);
						note.editor.setSelection(note.matchEnd);
						try{
							int selectionStart = note.editor.getSelectionStart();
							// The ascent is negative, so baseline + ascent is the top of the
							// match's line; scrolling there brings the match into view.
							int line = note.textLayout.getLineForOffset(selectionStart);
							int baseline = note.textLayout.getLineBaseline(line);
							int ascent = note.textLayout.getLineAscent(line);
							note.scrollView.scrollTo(0, baseline + ascent);
							note.statusView.setTextColor(Color.rgb(65, 105, 225));
						}catch(Exception ignored){
						}
					}else{
						// With no further match, only replaced text is written back, without a
						// highlight.
						if(note.textReplaced)
							note.editor.setText(note.currentText);
					}
					// Shows the running count of replacements, kept across runs in replaceIndex.
					note.statusView.setText(note.replaceIndex + " " + note.getString(R.string.respl));
					if(note.replaceEdit != null){
						InputMethodManager inputManager = (InputMethodManager) note.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(note.replaceEdit.getWindowToken(), 0);
					}
					if(note.progressBar != null)
						note.progressBar.setVisibility(View.GONE);
				}
				catch(Exception ignored){
				}
			note.busy = false;
			}
		});
		
	}

}
