/*
 * Shows a bottom sheet with three full-width buttons, for renaming a playlist, deleting it or
 * cancelling, and each button only forwards its click to the matching callback. No button here
 * hides the sheet, so the caller holds sheetState and must close the sheet and act on the playlist
 * itself.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.app.R
import com.app.ui.theme.primary85
import com.dokar.sheets.BottomSheetState
import com.dokar.sheets.m3.BottomSheet

@Composable
fun PlaylistBottomSheet(
    onDelete: () -> Unit,
    onRename: () -> Unit,
    onCancel: () -> Unit,
    sheetState: BottomSheetState
) {
    // Passing an empty composable as dragHandle means the sheet draws no drag handle above its
    // content.
    BottomSheet(
        state = sheetState,
        dragHandle = {},
    ) {
        // The panel uses the same fill colour as each button's container, so the buttons blend
        // into one rounded panel whose corner radius comes from LocalDim's dimens_16.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color(0xFFF7F0F4),
                    shape = RoundedCornerShape(
                        size = LocalDim.current.dimens_16
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Button(
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF7F0F4)
                ),
                onClick = { onRename() }) {
                // All three labels share primary85 text and LocalDim's font_size_20, so a change
                // to one style should be repeated on the other two buttons to keep them matching.
                Text(
                    text = LocalContext.current.getString(R.string.rename_playlist),
                    color = primary85,
                    fontSize = LocalDim.current.font_size_20
                )
            }
            Button(
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF7F0F4)
                ),
                onClick = { onDelete() }) {
                Text(
                    text = stringResource(R.string.delete_playlist_),
                    color = primary85,
                    fontSize = LocalDim.current.font_size_20
                )
            }
            // Cancel only calls onCancel and changes nothing itself, so any dismissal depends on
            // what the caller does in that callback.
            Button(
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF7F0F4)
                ),
                onClick = {
                    onCancel()
                }) {
                Text(
                    text = LocalContext.current.getString(R.string.cancel),
                    color = primary85,
                    fontSize = LocalDim.current.font_size_20
                )
            }
        }

    }

}
