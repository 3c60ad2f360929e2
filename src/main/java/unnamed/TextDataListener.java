/*
 * Callback interface that receives a TextData from whoever implements it.
 */
package unnamed;

import com.welmeria.studeos.beautymakeupselfiecam.canvastext.TextData;

public interface TextDataListener {
    public void onTextData(TextData data);
}
