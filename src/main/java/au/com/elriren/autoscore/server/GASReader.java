/*
 * Declares a card reader's contract: read one GASCard or throw GASReaderException, shut down, and
 * report validity.
 */
package au.com.elriren.autoscore.server;

import au.com.elriren.autoscore.server.gasCard.GASCard;
import au.com.elriren.autoscore.server.gasCard.GASReaderException;

public interface GASReader {
    public GASCard readGASCard() throws GASReaderException;
    public void shutdown();
    public boolean isValid();
}
