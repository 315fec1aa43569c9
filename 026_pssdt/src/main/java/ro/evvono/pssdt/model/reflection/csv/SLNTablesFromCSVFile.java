package ro.evvono.pssdt.model.reflection.csv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads tables from CSV, XLS or XLSX files.
 */
public class SLNTablesFromCSVFile
{

	/**
	 * Returns null for a null file name; the extension chooses XLS, XLSX or plain CSV reading.
	 */
	public static SLNTablesFromCSVFile readTablesFromFile(String fileName, String sheetName) throws Exception
	{
		if(fileName == null)
		{
			return null;
		}

		SLNTablesFromCSVFile tablesData= null;
		fileName= fileName.trim();
		if(sheetName != null) {
			sheetName= sheetName.trim();
		}

		if(fileName.endsWith(".xls"))
		{
			// If the sheet is missing the converter returns null, which the try-with-resources
			// accepts, and readCSV then fails on the null reader.
			try(BufferedReader br = xls2CSV(fileName, sheetName);)
			{
				tablesData= SLNTablesFromCSVFile.readCSV(br);
			}
		} else if(fileName.endsWith(".xlsx"))
		{
			try(BufferedReader br = xlsx2CSV(fileName, sheetName);)
			{
				tablesData= SLNTablesFromCSVFile.readCSV(br);
			}
		} else
		{
			try(BufferedReader br= new BufferedReader(new FileReader(fileName));)
			{
				tablesData= SLNTablesFromCSVFile.readCSV(br);
			}
		}

		return tablesData;
	}

	/**
	 * Read the CSV data from the given reader
	 * @param cvsReader reader of the CSV content
	 * @return the tables read
	 * @throws Exception
	 */
	private static final SLNTablesFromCSVFile readCSV(BufferedReader cvsReader) throws Exception
	{
		// inline data
		String textLine= null;

		// result object
		SLNTablesFromCSVFile result= new SLNTablesFromCSVFile();

		// current table data
		SLNTableDataCSV tablesData= null;

		// True while header (#name) lines are being read, so they are not taken as new table
		// names; an empty line resets it.
		boolean isColumnNames= false;

		// iterate over rows
		while((textLine= cvsReader.readLine()) != null)
		{
			// trim line
			textLine= textLine.trim();

			// check if the line is commented!
			if(textLine.startsWith("//") || textLine.startsWith("--"))
			{
				continue;
			}

			// try to remove trailing commas and white spaces
			if(textLine.indexOf(',') != -1)
			{
				// Stays -1 when the line is only commas and spaces, so the substring below yields
				// an empty line.
				int charIndex= -1;
				for(int index= textLine.length() - 1; index >= 0; index--)
				{
					char ch= textLine.charAt(index);

					if(ch == ',' || Character.isWhitespace(ch))
					{
						continue;
					}

					charIndex= index;
					break;
				}

				// remove trailing
				textLine= textLine.substring(0, charIndex + 1);
			}

			if(textLine.isEmpty())
			{
				isColumnNames= false;
			}

			// check if the line is commented!
			if(textLine.startsWith("//") || textLine.startsWith("--"))
			{
				continue;

				// try to detect table name, separator is always a comma
			} else if(textLine.indexOf(',') == -1 && !isColumnNames)
			{
				if(textLine.startsWith("#"))
				{
					isColumnNames= true;
					// A header line with a current table goes into that table; with no table it
					// falls through and becomes a table name.
					if(tablesData != null)
					{
						tablesData.append(textLine + "\n");
						continue;
					}
				}

				// try to read table name?
				if(textLine.startsWith("table"))
				{
					int index= textLine.indexOf(":", "table".length());
					if(index > 0)
					{
						textLine= textLine.substring(index + 1).trim();
					}
				}

				// create new
				tablesData= new SLNTableDataCSV(textLine);
				// A repeated table name replaces the earlier table in the map.
				result.tables.put(textLine, tablesData);

			} else if(tablesData != null)
			{
				tablesData.append(textLine + "\n");
			}
		}

		// process tables data
		for(SLNTableDataCSV eachTable: result.tables.values())
		{
			if(eachTable != null)
			{
				eachTable.processData();
			}
		}

		return result;
	}

	/**
	 * excel to csv
	 *
	 * @param fileNameXlsx
	 * @return BufferedReader
	 * @throws Exception
	 */
	private static BufferedReader xlsx2CSV(String fileNameXlsx, final String sheetName) throws Exception
	{
		BufferedReader bufferedReader= null;
		try(InputStream is= new BufferedInputStream(new FileInputStream(new File(fileNameXlsx)));
				XSSFWorkbook workbook= new XSSFWorkbook(is);)
		{

			// sheet to be used
			XSSFSheet sheet= null;

			// check if we have specified a sheet
			if(sheetName != null)
			{
				// Returns null for an unknown sheet name, which leaves the reader null.
				sheet= workbook.getSheet(sheetName);
			} else
			{
				// or get the first one if sheet name is not specified
				sheet= workbook.getSheetAt(0);
			}

			if(sheet != null)
			{
				bufferedReader= rows2CSV(sheet.iterator(), fileNameXlsx, sheetName);
			}

		}
		return bufferedReader;
	}

	private static BufferedReader xls2CSV(String fileNameXls, final String sheetName) throws Exception
	{
		BufferedReader bufferedReader= null;
		try(InputStream is= new BufferedInputStream(new FileInputStream(new File(fileNameXls)));
				HSSFWorkbook workbook= new HSSFWorkbook(is);)
		{

			// sheet to be used
			HSSFSheet sheet= null;

			// check if we have specified a sheet
			if(sheetName != null)
			{
				sheet= workbook.getSheet(sheetName);
			} else
			{
				// or get the first one if sheet name is not specified
				sheet= workbook.getSheetAt(0);
			}

			if(sheet != null)
			{
				bufferedReader= rows2CSV(sheet.iterator(), fileNameXls, sheetName);
			}
		}
		return bufferedReader;
	}

	private static final BufferedReader rows2CSV(Iterator<Row> rowIterator, String fileName, final String sheetName)
			throws Exception
	{
		short maxColIx;
		StringBuilder csv= new StringBuilder();
		DataFormatter df= new DataFormatter();
		// process rows
		while(rowIterator != null && rowIterator.hasNext())
		{
			Row row= rowIterator.next();

			// get the column number
			maxColIx= row.getLastCellNum();

			// getLastCellNum is one past the last cell, so the loop is exclusive; a row with no
			// cells gives -1 and adds only a newline.
			for(short colIx= 0; colIx < maxColIx; colIx++)
			{
				Cell cell= row.getCell(colIx);
				// Empty cells still get a comma so column positions stay aligned.
				if(cell != null)
				{
					csv.append(df.formatCellValue(cell));
				}
				if(colIx != (maxColIx - 1))
				{
					csv.append(',');
				}
			}
			csv.append('\n');
		}
		// The sheet is fully read into memory so the reader stays valid after the workbook is
		// closed.
		char[] charArray= new char[csv.length()];
		csv.getChars(0, csv.length(), charArray, 0);
		return new BufferedReader(new CharArrayReader(charArray));
	}

	/** the tables **/
	private Map<String, SLNTableDataCSV> tables;

	public SLNTablesFromCSVFile()
	{
		this.tables= new HashMap<String, SLNTableDataCSV>();
	}

	public SLNTableDataCSV getTableData(String tableName)
	{
		return tables.get(tableName);
	}

	public Set<String> getTablesKeys()
	{
		return this.tables.keySet();
	}

}
