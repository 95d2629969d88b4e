/*
 * Runnable, built by EditorController, that shows a freshly loaded sound file in the editor. It
 * hands the file and density to the waveform view and resets scroll, fling and drag state. It then
 * resets the markers, keeps the end marker within range, builds the info line and redraws. If
 * building the info text throws, an error dialog is shown and the info view and display are left
 * as they were.
 */
package app.editor;

import com.zaldetor.music.musicplayer.R;

public final class LoadFileRunnable implements Runnable {
    public final EditorController owner;

    public LoadFileRunnable(EditorController editorController) {
        this.owner = editorController;
    }

    @Override
    public final void run() {
        EditorFragment editorFragment = this.owner.editor;
        editorFragment.waveformView.setSoundFile(editorFragment.soundFile);
        editorFragment.waveformView.setDensity(editorFragment.density);
        // maxPos is read after setSoundFile and setDensity, so it matches the new file at the
        // current density.
        editorFragment.maxPos = editorFragment.waveformView.getMaxPos();
        editorFragment.lastDisplayedStartPos = -1;
        editorFragment.lastDisplayedEndPos = -1;
        editorFragment.touchDragging = false;
        editorFragment.offset = 0;
        editorFragment.offsetGoal = 0;
        editorFragment.flingVelocity = 0;
        editorFragment.resetPositions();
        // Clamp after resetPositions so the end marker never lies past the last waveform position.
        if (editorFragment.endPos > editorFragment.maxPos) {
            editorFragment.endPos = editorFragment.maxPos;
        }
        String info;
        try {
            // The line reads: file type, sample rate in Hz, average bitrate in kbps, then the
            // length from formatTime(maxPos) followed by the seconds label.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(editorFragment.soundFile.getFileType());
            stringBuilder.append(", ");
            stringBuilder.append(editorFragment.soundFile.getSampleRate());
            stringBuilder.append(" Hz, ");
            stringBuilder.append(editorFragment.soundFile.getAvgBitrateKbps());
            stringBuilder.append(" kbps, ");
            stringBuilder.append(editorFragment.formatTime(editorFragment.maxPos));
            stringBuilder.append(" ");
            stringBuilder.append(editorFragment.getResources().getString(R.string.time_seconds));
            info = editorFragment.fileInfo = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            editorFragment.showErrorDialog(e, editorFragment.getResources().getText(R.string.read_error));
            return;
        }
        editorFragment.infoView.setText(info);
        editorFragment.updateDisplay();
    }
}
