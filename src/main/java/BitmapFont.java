import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	// Imagen de cada página.
	private static Image[] pages = new Image[2];
	
	// El offset x de cada carácter en la página.
	private static byte[][] xOffsets = new byte[2][];
	
	// El offset y de cada carácter en la página.
	private static byte[][] yOffsets = new byte[2][];
	
	// El ancho de cada carácter en cada página.
	private static byte[][] charWidths = new byte[2][];
	
	// El alto de cada página
	private static byte[] lineHeights = new byte[2];
	
	// El ancho para un carácter no registrado
	private static byte[] defaultWidths = new byte[2];
	
	// Cuánto espaciado es dibujado entre cada carácter en cada página.
	private static byte[] spacings = new byte[2];
	
	// Mapa de caracteres para cada página
	private static String[] charMaps = new String[2];
	
	// Desplazamientos de bits para cada alineación (izquierda, centro, derecha)
	private static int[] alignShifts = {31, 1, 0};
	
	// Mensajes
	private static String[] messages = new String[0];
	
	// Página activa y modos de la fuente.
	public static int pageIndex = 1, fontMode = 1, drawMode = 0;
	
	// Texto que se dibuja
	public static String currentText = "";
	
	// Para cargar la fuente en memoria.
	// * Cada página es una fuente diferente.
	public static final void loadFont(final String fontName)
	{
		for(int p = 0; p < 2; p++)
		{
			// Each page is loaded inside its own try, so a failure leaves that page's arrays null
			// while the other page still loads.
			try
			{
				DataInputStream loadStream = openResource(fontName + p + ".def");
				
				// Primer byte para la cantidad de caracteres.
				final int length = loadStream.readUnsignedByte();
				
				// Luego 'length' bytes de offsets X
				xOffsets[p] = readBytes(loadStream, length);
				
				// Luego 'length' bytes de offset Y
				yOffsets[p] = readBytes(loadStream, length);
				
				// Y luego 'length' bytes de anchos
				charWidths[p] = readBytes(loadStream, length);
				
				lineHeights[p] = loadStream.readByte();
				defaultWidths[p] = loadStream.readByte();
				spacings[p] = loadStream.readByte();
				// The byte is still read so the stream stays aligned, but the value in use is
				// always 0.
				spacings[p] = 0;
	
				loadStream.close();
	
				// Cargar el mapa de caracteres
				charMaps[p] = readTextFile(fontName + p + ".map");
	
				// Cargar la imagen de la página
				pages[p] = Image.createImage(fontName + p + ".png");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// Archivo de texto.
	private static final String readTextFile(final String fileName)
	{
		// On failure an empty string is returned.
		DataInputStream loadStream = openResource(fileName);

		String load = "";
		
		try
		{
			byte[] loading = new byte[loadStream.available()];
			loadStream.readFully(loading);
			loadStream.close();

			load = new String(loading, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return load;
	}

	// Abrir un archivo de data (Método conveniente)
	private static DataInputStream openResource(final String fileName)
	{
		return new DataInputStream(((Object) Enter.instance).getClass().getResourceAsStream(fileName));
	}

	// Leer varios bytes de un archivo.
	private static byte[] readBytes(DataInputStream loadStream, int length) throws IOException
	{
		byte[] offsets = new byte[length];
		loadStream.readFully(offsets);
		return offsets;
	}
	
	// Dibujar el mensaje según su id
	public static final void drawMessage(final Graphics g, final int messageId, final int x, final int y, final int anchor)
	{
		// Id -1 means there is no message to draw.
		if(messageId != -1)
			drawString(g, getMessage(messageId), x, y, anchor);
	}

	// Para dibujar un mensaje
	public static final void drawString(final Graphics g, final String text, final int x, final int y, final int anchor)
	{
		drawStringAligned(g, text, 0, text.length(), x, y, anchor);
	}

	// Dibujar una porción del texto con su alineación.
	public static final void drawStringAligned(final Graphics g, final String text, final int start, final int end, int x, int y, final int anchor)
	{
		try
		{
			// The low two bits of the anchor align horizontally and the bits above them align
			// vertically. Both values index alignShifts, so each must be 0 to 2.
			if((anchor & 3) != 0)
				x += getAlignOffset(anchor & 3, measureText(text, start, end));
			
			if((anchor >>> 2) != 0)
				y += getAlignOffset(anchor >>> 2, lineHeights[pageIndex]);
			
			for(int c = start; c < end; c++)
				x += spacings[pageIndex] + drawChar(g, text.charAt(c), x, y, 0);
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		// Runs even after an exception, so the clip of the last glyph never stays on the screen.
		g.setClip(0, 0, Decor.screenWidth, Decor.screenHeight);
	}

	// Para dibujar un carácter individual.
	public static final int drawChar(final Graphics g, final int c, int x, int y, final int anchor)
	{
		final int width = getCharWidth(c);
		
		int charIndex = -1;
		if((charIndex = findPage(c)) < xOffsets[pageIndex].length && charIndex >= 0)
		{
			final int height = lineHeights[pageIndex];
			
			x += getAlignOffset(anchor & 3, width);
			y += getAlignOffset(anchor >>> 2, height);
			
			// Clips to the glyph box and draws the whole page shifted back by the glyph offset, so
			// only that glyph shows.
			g.setClip(x, y, width, height);
			g.drawImage(pages[pageIndex],
				x - (xOffsets[pageIndex][charIndex] & 0xFF),
				y - (yOffsets[pageIndex][charIndex] & 0xFF), Graphics.TOP | Graphics.LEFT);
		}
		
		// Retornar qué tan gordo es lo que dibujaste.
		return width;
	}
	
	// Obtener cuanto ocupa este carácter.
	private static int getCharWidth(int c)
	{
		int charIndex = -1;
		if((charIndex = findPage(c)) < xOffsets[pageIndex].length && charIndex >= 0)
			return charWidths[pageIndex][charIndex];
		
		return defaultWidths[pageIndex];
	}

	// Obtener el ancho de un mensaje ya sea para hacer mensajitos del tamaño justo.
	public static final int measureMessage(final int messageId)
	{
		return measureText(getMessage(messageId), 0, getMessage(messageId).length());
	}

	// Obtener de qué tamaño es realmente este mensaje.
	public static final int measureText(final String message, final int start, final int end)
	{
		int totalWidth = 0;
		
		if(start < end)
		{
			final int space = spacings[pageIndex];
			for(int i = start; i < end && i < message.length(); i++)
				totalWidth += getCharWidth(message.charAt(i)) + space;

			// Removes the spacing added after the last character. Widths 5, 6 and 7 with spacing 1
			// give 20.
			totalWidth -= space;
		}
		
		return totalWidth;
	}

	// Obtener el alto de la página :D
	public static final int getLineHeight()
	{
		final int pg = pageIndex;
		return lineHeights[pg];
	}
	
	public static final int getLineHeightOf(final int pg)
	{
		return lineHeights[pg];
	}
	
	// Para desplazar al texto de tal parte a tal parte XD
	public static final int getAlignOffset(final int align, final int drawingSize)
	{
		// Aligns by shifting the size, with anchor bits 0, 1 and 2 meaning left, center and right.
		// For a width of 40 this gives 0, -20 and -40. Shifting right by 31 gives 0 for any
		// non-negative size, so left needs no offset.
		return -(drawingSize >>> alignShifts[align]);
	}
	
	// Para obtener el texto según el id ;D
	public static final String getMessage(final int messageId)
	{
		String message = messageId >= 0 ? AppBootstrap.getString(getTextKey(messageId)) : "";
		
		// Negative ids build labels for the menu toggles and the save slot. Ids of -100 and below
		// index messages.
		switch(messageId)
		{
			case -2:
			message = AppBootstrap.getString(getTextKey(131)) + ": " + 
						AppBootstrap.getString(getTextKey(AppBootstrap.soundOn ? 4 : 5));
			break;
			
			case -3:
			message = AppBootstrap.getString(getTextKey(133)) + ": " + 
						AppBootstrap.getString(getTextKey(5));
			break;
			
			case -4:
			message = AppBootstrap.getString(getTextKey(134)) + ": " + 
						AppBootstrap.getString(getTextKey(GameState.current.hintsEnabled ? 4 : 5));
			break;
			
			case -5:
				if(SaveSlotManager.size() > 1)
					message = "◄ " + GameState.current.getLabel() + " ►";
				else
					message = GameState.current.getLabel();
			break;
			
			default:
				if(messageId <= -100)
					message = messages[-messageId - 100];
			break;
		}
		
		return message;
	}

	// Para fajar un texto en lineas a lo ANCHO
	public static short[] wrapMessage(final int messageId, final int width)
	{
		final String message = AppBootstrap.getString(getTextKey(messageId));
		return wrapLines(message, 0, message.length(), width);
	}
	
	// Para fajar un texto que no viene de la tabla de mensajes.
	public static short[] wrapText(final String message, final int width)
	{
		return wrapLines(message, 0, message.length(), width);
	}
	
	// ------------------------------------------------------------------------
	// Esto va a fajar los textos a su tamaño respectivo según el ancho...
	// ------------------------------------------------------------------------
	private static short[] wrapLines(final String text, final int start, final int end, final int width)
	{
		if(text == null || width == 0)
			return null;
		
		// Stored so drawWrappedText draws the same string these offsets were computed from.
		currentText = text;
		
		int firstPosition = 0;
		int lastSpace = 0;

		// Holds at most 100 entries, so text needing more line starts throws.
		final int[] lines = new int[100];
		
		int lineIndex = 0;
		
		int i = 0;
		for(; i < end; i++)
		{
			// A '^' forces a break. A segment that is too wide is split once more at its last
			// space.
			if(text.charAt(i) == '^')
			{
				if(measureText(text, firstPosition, i) >= width)
				{
					lines[lineIndex++] = firstPosition;
					lines[lineIndex++] = lastSpace + 1;
				}
				else
					lines[lineIndex++] = firstPosition;
				
				firstPosition = i + 1;
				lastSpace = i + 1;
				
			}
			else if(text.charAt(i) == ' ')
			{
				if(measureText(text, firstPosition, i) >= width)
				{
					lines[lineIndex++] = firstPosition;
					firstPosition = lastSpace + 1;
				}

				lastSpace = i;
			}
		}
		
		if(measureText(text, firstPosition, i) >= width)
		{
			lines[lineIndex++] = firstPosition;
			lines[lineIndex++] = lastSpace + 1;
		}
		else
			lines[lineIndex++] = firstPosition;
		
		// Holds the start offset of each line followed by the end index, so line k spans lines[k]
		// to lines[k+1]. Offsets must fit in a short.
		final short[] shortLines = new short[lineIndex + 1];
		
		for(byte k = 0; k < lineIndex; k++)
			shortLines[k] = (short) lines[k];
		
		shortLines[shortLines.length - 1] = (short) end;
		return shortLines;
	}
	
	// Dibujar estas líneas literal.
	public static int drawWrappedText(Graphics g, short[] lines, int scrollTextIndex, int[] textArea, int align)
	{
		return drawScrollableText(g, currentText, lines, scrollTextIndex, textArea, align);
	}
	
	// Alineación: 0 izquierda, 1 centro, 2 derecha.
	public static int drawScrollableText(Graphics g, String text, short[] lines, int scrollTextIndex, int[] textArea, int compatibles)
	{
		if(lines == null || text == null)
			return scrollTextIndex;
		
		// The number of whole lines that fit. startY centers the visible lines vertically inside
		// the area.
		int limit = ((textArea[3] - textArea[1]) / getLineHeight());
		int startY = (((textArea[3] - textArea[1]) - (Math.min(limit, lines.length - 1) * getLineHeight())) / 2);
		
		// On screen 5 the text is drawn without scrolling input and without the scroll bar.
		if(ScreenManager.screenId != 5)
		{
			// Mover el scroll con las teclas o el puntero
			if(!GameCanvas.keyStates[0] 
							&& (Menu.pointerX == -1 || Menu.pointerY <= (textArea[1]) || Menu.pointerY >= (textArea[1] + (textArea[3] - textArea[1]) / 2)))
			{
				// A key press or a pointer in the lower half scrolls down. The upper half or the
				// other key scrolls up.
				if(GameCanvas.keyStates[1] 
								|| ((Menu.pointerX != -1 && (Menu.pointerY < (textArea[3]) && Menu.pointerY > (textArea[1] + (textArea[3]  - textArea[1]) / 2))) ))
					if(lines.length > limit)
					{
						if(scrollTextIndex < lines.length - 1 - limit)
							scrollTextIndex++;
						
						if(limit > lines.length)
						{
							scrollTextIndex = 0;
							limit = lines.length - 1 - limit;
						}
						
						
						Menu.pointerX = -1;
					}
			}
			else
			{
				if(scrollTextIndex > 0)
					scrollTextIndex--;
				
				if(scrollTextIndex < 0)
					scrollTextIndex = 0;

				Menu.pointerX = -1;
			}
		
			if(scrollTextIndex < 0)
				scrollTextIndex = 0;
			
			// Dibujar el scroll
			if(limit < lines.length - 1)
			{
				final int scrSize = (textArea[3] - textArea[1]);
				// The thumb is placed in proportion to the scroll position and capped so it stays
				// inside the track.
				final int thumbY = textArea[1] + Math.min(scrSize - 2, (scrSize - 2) * (scrollTextIndex) / (lines.length - 1 - limit));
				g.setColor(Decor.highlightColor);
				g.drawLine(textArea[2] - 4, textArea[1] + 4, textArea[2] - 4, textArea[3] - 4);
				g.setColor(0x000000);
				g.drawRect(textArea[2] - 5, thumbY, 2, 2);
			}
		}
		
		for(int a = scrollTextIndex; a < scrollTextIndex + limit; a++)
			if(a + 1 < lines.length)
			{
				int x = (textArea[2] + textArea[0]) / 2;
				int y = (startY + textArea[1] + getLineHeight() * (a - scrollTextIndex));
				if(compatibles == 0)
				{
					x = textArea[0] + 2; 
					y = (textArea[1] + getLineHeight() * (a - scrollTextIndex));
				}
				else if(compatibles == 2)
				{
					x = textArea[2] - 3;
					y = (textArea[1] + getLineHeight() * (a - scrollTextIndex));
				}

				else
					compatibles = 1;
				
				BitmapFont.drawStringAligned(g, text, lines[a], lines[a + 1], x, y, compatibles);
			}
			
		// The caller must keep the returned index and pass it back on the next frame.
		return scrollTextIndex;
	}
	
	// Índice del carácter en el mapa (la línea del mapa donde aparece)
	private static int findPage(final int c)
	{
		if(charMaps == null)
			return -1;
		
		// Spaces and line breaks have no glyph, so they are measured with the default width and
		// are not drawn.
		if(c == '^' || c == ' ')
			return -1;
		
		// The glyph index is the map line where the character appears. Several characters on the
		// same line share one glyph.
		int page = 0, i = 0;
		for(; i < charMaps[pageIndex].length(); i++)
		{
			if(charMaps[pageIndex].charAt(i) == '\n')
				page++;
			if(charMaps[pageIndex].charAt(i) == c)
			    return page;
		}
		
    	return -1;
	}

	public static final String getTextKey(int configEnum)
	{
		// Adding 1000 and dropping the first digit pads the id to three digits, so 4 becomes
		// "T_004" and 131 becomes "T_131". Keys are distinct only for ids 0 to 999, and a negative
		// id above -1000 makes substring throw.
		String key = "" + (configEnum + 1000);
		return "T_" + key.substring(1, 4);
	}
}
