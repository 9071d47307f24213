/*
 * Runs as a consumer thread that takes scanned cards off the shared queue and writes each one as a
 * single UTF-8 line to its own file. The loop never exits: an empty poll just starts the next
 * wait, and I/O or interrupt errors are logged before the loop carries on.
 */
package au.com.elriren.autoscore.server.gasWriter;

import au.com.elriren.autoscore.server.GASConstants;
import au.com.elriren.autoscore.server.gasCard.GASCard;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/*
 * Default GAS writer: each scanned card is written as one line to its own file in the scorecard directory.
 */
public class FileWriter extends GASWriter
{

	public FileWriter(BlockingQueue<GASCard> queue)
	{
		super(queue);
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				// poll returns null when no card arrives within WAIT_FOR_DATA_TIMEOUT_MS, and the
				// null check skips that round.
				GASCard card = cardQueue.poll(GASConstants.WAIT_FOR_DATA_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (card != null)
				{
					String line = card.asTextFileFormat();
					// The limit of 4 splits only at the first three commas. The file name uses
					// fields 2 and 0, so "A,B,C,D,E" is written to C_A.txt.
					String[] fields = line.split(",", 4);
					Path dir = Paths.get(GASConstants.GAS_SCORECARD_DIRECTORY);
					Files.createDirectories(dir);
					Path file = dir.resolve(fields[2] + "_" + fields[0] + ".txt");
					// Files.write with no options creates or truncates the file, so a later card
					// with the same fields 2 and 0 replaces the earlier file.
					Files.write(file, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
					LOGGER.info("Card written to: " + file);
				}
			}
			catch (IOException | InterruptedException e)
			{
				LOGGER.error("Error writing score card file", e);
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(FileWriter.class);
}
