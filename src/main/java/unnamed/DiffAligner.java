package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** 
	Aligns two texts line by line and marks their differences. 
*/
public final class DiffAligner
{
	private ObjectStack leftSource, rightSource;
	public ObjectStack leftLines, rightLines;
	public boolean aligned = false, marked = false;
	
	/**
	 * Compares the non-empty keys of both sides in order. On the first mismatch the lines are
	 * aligned and marked if that has not yet been done, the two differing runs are underlined, and
	 * the result is false. A leftover non-empty line on either side also gives false. Two empty
	 * lists give true.
	 */
	public final boolean isSame()
	{
		// Both indexes start at -1 so the first increment reaches line 0.
		int li = -1, ri = -1;
		
		while(true)
		{
			if(li >= leftLines.size())
				break;
			if(ri >= rightLines.size())
				break;
			
			li++;
			ri++;
			
			// Lines with an empty key are skipped on both sides.
			while(li < leftLines.size())
				if("".equals(((DiffLine)leftLines.get(li)).key) == false)
					break;
				else
					li++;
			while(ri < rightLines.size())
				if("".equals(((DiffLine)rightLines.get(ri)).key) == false)
					break;
				else
					ri++;
				
			if(li < leftLines.size() && ri < rightLines.size())
			{
				DiffLine sline = (DiffLine)leftLines.get(li),
					tline = (DiffLine)rightLines.get(ri);
					
				if(sline.key.equals(tline.key) == false)
				{
					if(aligned == false)
						alignLines();
					if(marked == false)
						markAll();
					// These run after markAll, so the underline is added on top of the background
					// colour.
					applyStyle(
						(DiffLine)leftLines.get(li), 
						(TextRun)
							leftSource.get(li), 
							true);
					applyStyle(
						(DiffLine)rightLines.get(ri), 
						(TextRun)
							rightSource.get(ri), 
							true);
					return false;
				}
			}
			else
			{
				if(li >= leftLines.size() && ri >= rightLines.size())
					break;
				
				if(li >= leftLines.size())
				// Check if remaining right entries are empty.
				{
					while(ri < rightLines.size())
						if("".equals(((DiffLine)rightLines.get(ri)).key) == false)
							break;
						else
							ri++;
				}
				else
				if(ri >= rightLines.size())
				// Check if remaining left entries are empty.
				{
					while(li < leftLines.size())
						if("".equals(((DiffLine)leftLines.get(li)).key) == false)
							break;
						else
							li++;
				}
				if(li >= leftLines.size() && ri >= rightLines.size())
					break;
				
				return false;
			}
		}
		return true;
	}

	/**
	 * Keys and texts are the trimmed run texts. Line x always corresponds to source run x, which
	 * markAll and isSame rely on.
	 */
	public final void setSources(
		ObjectStack sourceContent, 
		ObjectStack targetContent, 
		boolean eliminateCommon)
	{
		leftSource = sourceContent;
		rightSource = targetContent;
		aligned = false;
		marked = false;
		
		// Transfer the trimmed text of each run into line
		// objects and store them for later comparison.
		
		ObjectStack sl = new ObjectStack();
		for(int x=0; x<sourceContent.size(); x++)
		{
			TextRun tr = (TextRun)sourceContent.get(x);
			sl.add(tr.text.trim());
		}
		ObjectStack tl = new ObjectStack();
		for(int x=0; x<targetContent.size(); x++)
		{
			TextRun tr = (TextRun)targetContent.get(x);
			tl.add(tr.text.trim());
		}
		
		leftLines = new ObjectStack();
		rightLines = new ObjectStack();
		for(int x=0; x<sl.size(); x++)
		{
			String key = (String)sl.get(x);
			DiffLine line = new DiffLine(key, key);
			leftLines.add(line);
		}
		for(int x=0; x<tl.size(); x++)
		{
			String key = (String)tl.get(x);
			DiffLine line = new DiffLine(key, key);
			rightLines.add(line);
		}	
	}
	
	public final void markAll()
	{
		// Mark everything.
		for(int y=0; y<leftLines.size(); y++)
		{
			DiffLine sl = (DiffLine)leftLines.get(y);
			TextRun tr = (TextRun)leftSource.get(y);
			applyStyle(sl, tr, false);
		}
		for(int y=0; y<rightLines.size(); y++)
		{
			DiffLine tl = (DiffLine)rightLines.get(y);
			TextRun tr = (TextRun)rightSource.get(y);
			applyStyle(tl, tr, false);
		}
		marked = true;
	}
	
	private static void applyStyle(
		DiffLine source, TextRun actual, boolean problem)
	{
		// A whitespace-only run is blanked. The attributes are copied before changes so a shared
		// set is not altered.
		if("".equals(source.text))
			actual.text = "";
		if(actual.attributes != null)
			actual.attributes = 
				(SimpleAttributeSet)actual.attributes.copyAttributes();
		else
			actual.attributes = new SimpleAttributeSet();
		
		// Unmatched lines are grey, matched but crossed lines cyan, and lines matched in order
		// keep their background.
		if(source.matched == false)
			StyleConstants.setBackground(actual.attributes, Color.LIGHT_GRAY);
		else
		if(source.matched == true && source.crossed == true)
			StyleConstants.setBackground(actual.attributes, Color.CYAN);
			
		if(problem)
			StyleConstants.setUnderline(actual.attributes, true);
	}

	// Pairs lines with equal keys, preferring long runs of consecutive matches.
	public final void alignLines()
	{
		// Step 1 - Build an array of possible pairs for each line.
		for(int x=0; x<leftLines.size(); x++)
		{
			// Each left line lists every right index with an equal key. This costs left size times
			// right size comparisons.
			DiffLine sl = (DiffLine)leftLines.get(x);
			sl.matches = new ObjectStack();
			for(int y=0; y<rightLines.size(); y++)
			{
				DiffLine tl = (DiffLine)rightLines.get(y);
				if(sl.key.equals(tl.key))
					sl.matches.add(new PendingMatch(y));
			}
		}
		
		// Step 2 - Loop through and link the lines with strongest bias.
		ObjectStack allLines = new ObjectStack();
		
		// Route through each pair.
		for(int x=0; x<leftLines.size(); x++)
		{
			DiffLine sllm = (DiffLine)leftLines.get(x);
			for(int y=0; y<sllm.matches.size(); y++)
			{
				PendingMatch tlm = (PendingMatch)sllm.matches.get(y);
				if(tlm.available)
				{
					tlm.available = false;
					
					// Compare lines block downward. The aim is line pairs with stable
					// bias.
					ObjectStack bias = new ObjectStack();
					// The block grows while the next left line has an available match one right
					// index further on. For example, 3→5, then 4→6, then 5→7. It stops at the
					// first miss or at the last left line. Matches taken into the block become
					// unavailable.
					bias.add(new IndexPair(x, tlm.index));
					int z;
					
					// Search for stable bias.
					for(z=x+1; z<leftLines.size(); z++)
					{
						DiffLine sl = (DiffLine)leftLines.get(z);
						
						// Create bias pair if it exists.
						boolean stableFound = false;
						for(int w=0; w<sl.matches.size(); w++)
						{
							PendingMatch tl = (PendingMatch)sl.matches.get(w);
							if(tl.available)
								if(tl.index == tlm.index + (z - x))
								{
									stableFound = true;
									tl.available = false;
									bias.add(new IndexPair(z, tl.index));
									break;
								}
						}
						if(((stableFound == false)) || z == leftLines.size() - 1)
						{
							break;
						}
					}
					if(bias.size() > 0)
					{
						allLines.add(bias);
						ObjectStack clean = new ObjectStack();
					}
				}
			}
		}
		
		// Arrange allLines in order of smallerness and highest bias.
		// Process each pair of sublists.
		int ac = allLines.size();
		// Longer blocks move ahead. For equal sizes, the block whose first pair has the smaller
		// offset between its right and left indexes moves ahead.
		for(int w=0; w<ac; w++)
		{
			for(int q=w+1; q<ac; q++)
			{
				int swap = 0;
				ObjectStack pairing1 = (ObjectStack)allLines.get(w);
				ObjectStack pairing2 = (ObjectStack)allLines.get(q);
				
				// Lowest priority is to the smaller block.
				if(pairing1.size() < pairing2.size())
					swap = 1;
				else
					// If the sizes are equal, highest priority is given to the 
					// block with the normal bias.
					if(pairing1.size() == pairing2.size())
					{
						IndexPair spair1 = (IndexPair)pairing1.get(0);
						IndexPair spair2 = (IndexPair)pairing2.get(0);
						if(Math.abs(spair1.end - spair1.start) 
							> Math.abs(spair2.end - spair2.start))
							swap = 1;
					}
					
				if(swap == 1)
					SwingHelper.swap(allLines, w, q, 0);
			}
		}

		// Step 3 - Check that each pair is valid first, then attempting to check
		// that it is not penalized.
		for(int pairNo = 0; pairNo < allLines.size(); pairNo++)
		{
			ObjectStack pairing = (ObjectStack)allLines.get(pairNo);
			boolean allowPairing = true;
			for(int x=0; x<pairing.size(); x++)
			{
				IndexPair linecomb = (IndexPair)pairing.get(x);
				DiffLine sl = (DiffLine)leftLines.get(linecomb.start);
				DiffLine tl = (DiffLine)rightLines.get(linecomb.end);
				
				// A pair whose lines are both still free is accepted. A pair where either line is
				// already matched is a conflict.
				if((sl.matched || tl.matched) == false)
					continue;
					
				// A conflict has been found. However, there is a last resort for the
				// final elements.
				if(x > pairing.size() - 3 && pairing.size() > 6)
				{
					// Remove the final elements.
					while(pairing.size() > x)
						pairing.remove(x);
					break;
				}

				allowPairing = false;
				break;
			}
			
			if(allowPairing)
			{
				// Check if the pairing will result in an inversion.
				boolean crossList = false;
				int firstpair = -1;
				IndexPair firstLinePair = (IndexPair)pairing.get(0);
				// firstpair becomes the largest partner index of earlier uncrossed matched left
				// lines, and lastpair2 the smallest of later ones. A block whose first right index
				// falls before firstpair or after lastpair2 is crossed.
				for(int x=0; x<=firstLinePair.start - 1; x++)
				{
					DiffLine linebefore = (DiffLine)leftLines.get(x);
					if(linebefore.matched)
						if(!linebefore.crossed)
							if(firstpair == -1 || firstpair < linebefore.pairIndex) 
								firstpair = linebefore.pairIndex;
				}
				
				int lastpair2 = rightLines.size();
				for(int x=firstLinePair.start + pairing.size(); x<leftLines.size(); x++)
				{
					DiffLine lineafter = (DiffLine)leftLines.get(x);
					if(lineafter.matched)
						if(!lineafter.crossed)
							if(lastpair2 == rightLines.size() || lastpair2 > lineafter.pairIndex)
								lastpair2 = lineafter.pairIndex;
				}
				
				// The block crosses an earlier or a later pairing.
				if(firstpair != -1)
					if(firstLinePair.end < firstpair)
						crossList = true;
				if(lastpair2 != rightLines.size())
					if(firstLinePair.end > lastpair2)
						crossList = true;
				
				// Record the pairing on both sides.
				for(int x=0; x<pairing.size(); x++)
				{	
					IndexPair linecomb = (IndexPair)pairing.get(x);
					DiffLine sl = (DiffLine)leftLines.get(linecomb.start);
					DiffLine tl = (DiffLine)rightLines.get(linecomb.end);
					// The pairing is stored symmetrically: each side points at the other's index.
					sl.matched = true;
					tl.matched = true;
					sl.pairIndex = linecomb.end;
					tl.pairIndex = linecomb.start;
					sl.crossed = crossList;
					tl.crossed = crossList;
				}
			}
		}
		aligned = true;
	}
}
