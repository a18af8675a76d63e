/*
 * Turns an XML search response from the library service into a LibrarySearchXAPIResponse holding
 * the match total, the result count, any error details and a list of Record objects. getInstance
 * sets up a SAX parser and feeds the string to the private XAPIResponseHandler. The handler
 * creates the response on the root element and checks every other element against a set of
 * in-element flags before filling the response. Digest entries collect their info texts. Full
 * record entries store each nested element in a map keyed by its dot-joined path, with special
 * handling for the docflow status and the display value. Any parse or state failure reaches the
 * caller as an InstantiationException whose message comes from parseResponseForError scanning the
 * raw string.
 */
package fr.bridavo.utils.ever;

import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.MISXML;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * This class instantiates an object from a XML document sent from XAPI.
 * Records are built from the &lt;digest&gt; or &lt;record&gt; elements; the elements nested
 * in a &lt;record&gt; are stored in the record data under their dot-separated full name,
 * with the value of their display attribute if any, otherwise with their text content.
 *
 */
public class LibrarySearchXAPIResponse {
	
	private static final Logger LOG = Logger.getLogger(LibrarySearchXAPIResponse.class);

	/**
	 * Every state check in the handler fills {0} with the label of the element or flags that
	 * failed, for example ELEMENT_DIGEST.
	 */
	private static final String WRONG_STATE_MSG = "{0}: wrong state.";
	
	/**
	 * The handler sets this only when an error element closes. It writes this and the other fields
	 * below directly rather than through the setters.
	 */
	private boolean isError = false;
	/**
	 * Raw text of the error's code element, stored as parsed.
	 */
	private String errorCode = null;
	private String errorMessage = null;
	/**
	 * matches comes from the text of the matches element, while count comes from the count
	 * attribute of digests or records, so the two are filled independently and need not agree.
	 */
	private int matches = 0;
	private int count = 0;
	/**
	 * Created here, so it is never null. Records are added in document order as each digest or
	 * record element closes.
	 */
	private ArrayList<Record> records = new ArrayList<Record>();
	
	/**
	 * The query result total number.
	 * Equal 0 if no digest or records section.
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * The query result total number.
	 * Equal 0 if no digest or records section.
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Flag that mentions whetner of not the XMl contains an error element
	 */
	public boolean getIsError() {
		return isError;
	}
	
	/**
	 * Flag that mentions whetner of not the XMl contains an error element
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}
	
	/**
	 * How many records was found for the query launched.
	 */
	public int getMatches() {
		return matches;
	}
	
	public void setMatches(int matches) {
		this.matches = matches;
	}

	/**
	 * Instantiates a LibrarySearchXAPIResponse from a the XMl response of the Library Search.
	 *
	 * @param xmlResponse XML response send by Library Search as a string
	 * @return LibrarySearchXAPIResponse instance
	 * @throws InstantiationException
	 */
	public static final LibrarySearchXAPIResponse getInstance(String xmlResponse) throws InstantiationException {
		// Stays null only when parsing throws, and then the method does not return. A successful
		// parse has always created the response, because any first element other than response is
		// rejected.
		LibrarySearchXAPIResponse result = null;
		try {
        	// Create response handler
			XAPIResponseHandler xapiResponseHandler = new XAPIResponseHandler();
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxFactory.newSAXParser();
			StringReader stringReader = new StringReader(xmlResponse);
			// Parsing drives the handler callbacks synchronously, so the handler holds the
			// finished response once parse returns.
			saxParser.parse(new InputSource(stringReader), xapiResponseHandler);

			result = xapiResponseHandler.getXAPIResponse();
		}
		catch (Exception e) {
			// The stack trace is logged only at debug level; the thrown exception carries just the
			// extracted message.
			if (LOG.isDebugEnabled()) {
				LOG.debug("getInstance", e);
			}
			// Every failure ends here, including an unsupported parser feature, malformed XML and
			// a wrong-state check. The exception text is whatever parseResponseForError extracts
			// from the raw XML, which is empty when there is no error tag.
			throw new InstantiationException(parseResponseForError(xmlResponse));
		}
		return result;
	}

	public void setErrorMessage(String errorMessage) {
		// The trim is applied only through this setter, not when the handler fills the field
		// during parsing.
		this.errorMessage = MISStringUtils.nvl(errorMessage).trim();
	}
	public String getErrorMessage() {
		return MISStringUtils.nvl(this.errorMessage);
	}
	
	public Record[] getRecords() {
		// Returns null rather than an empty array when no record was collected, so callers must
		// test for null before iterating.
		if ((this.records == null) || (this.records.isEmpty())) {
			return null;
		}
		// Builds a new array on each call, but the Record objects in it are the ones held here.
		return (Record[]) this.records.toArray(new Record[this.records.size()]);
	}
	
	public void setRecords(Record[] records) {
		// Appends to the records already held and skips null entries; existing records are never
		// replaced.
		for (int i = 0; i < records.length; i++) {
			if (records[i] != null) {
				this.records.add(records[i]);
			}
		}
	}
	
	/**
	 * A class to keep the infomation of an XAPI response
	 *
	 */
	public static class Record {
		public static final String TABLE_PUB_ESRF = "PUB_ESRF";
		public static final String TABLE_AUTHORS = "AUTEUR";
		public static final String TABLE_JOURNALS = "NOTICES";
		public static final String KEY_DATE_CREATED = "DATE_CREAT";
		public static final String KEY_CREATOR = "UTIL_CREAT";
		public static final String KEY_XML_FIELD = "XML_FIELD";
		/**
		 * Keys of Record.getData are dotted paths of element names below the record element.
		 * XML_FIELD.BIBLIO_DESC.TITLE is the TITLE inside BIBLIO_DESC inside XML_FIELD. These keys
		 * match case sensitively, unlike element recognition.
		 */
		public static final String KEY_JOURNAL_NAME_IN_PUB = "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_TITLE";
		public static final String KEY_JOURNAL_NAME = "XML_FIELD.TITRE";
		public static final String KEY_JOURNAL_VOLUME = "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.VOLUME";
		public static final String KEY_JOURNAL_PAGES = "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_PAGES";
		public static final String KEY_JOURNAL_YEAR = "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_YEAR";
		public static final String KEY_AUTHORS_IN_PUB = "XML_FIELD.AUTHORS";
		public static final String KEY_PRINCIPAL_AUTHORS = "XML_FIELD.AUTEUR_PRINC";
		public static final String KEY_AUTHOR_COUNTRY = "AUTHOR_COUNTRY";
		public static final String KEY_PUB_TITLE = "XML_FIELD.BIBLIO_DESC.TITLE";
		public static final String KEY_PUB_NOTES = "XML_FIELD.NOTES";
		public static final String KEY_PUB_CODE_ACRO = "CODE_ACRO";
		public static final String KEY_PUB_ABSTRACT = "XML_FIELD.INDEXATION.ABSTRACT";
		public static final String KEY_INSTITUTE = "XML_FIELD.SOURCE_DEVICE.INSTRUMENT";
		public static final String KEY_BEAMLINE = "XML_FIELD.SOURCE_DEVICE.SOURCE_DEV";
		/**
		 * Only a DOCF_STATUS that is a direct child of a record sets the status, because the
		 * handler compares the whole dotted path.
		 */
		public static final String KEY_DOCFLOW_STATUS = "DOCF_STATUS";
		/**
		 * Likewise, only a DISPLAY that is a direct child of a record sets the record's display
		 * value.
		 */
		public static final String KEY_COMMON_DISPLAY = "DISPLAY";

		private String id;
		/**
		 * Texts of a digest's info elements, in document order and untrimmed.
		 */
		private ArrayList info;
		/**
		 * Maps the dotted path of each data field to its string value. A repeated path keeps only
		 * the last value.
		 */
		private HashMap data;
		private String summaryInfo;
		/**
		 * Null until a top-level DOCF_STATUS element is parsed, and also null when that element's
		 * text is not an integer.
		 */
		private Integer status;
		private String display;
		
		/**
		 * Constructor
		 */
		public Record() {
			// Leaves id null; getId passes it through nvl before returning it.
			this.id = null;
			this.info = new ArrayList();
			this.data = new HashMap();
			this.summaryInfo = null;
			this.status = null;
			this.display = null;
		}

		/**
		 * Constructor
		 * @param id
		 */
		public Record(String id) {
			this.id = MISStringUtils.nvl(id);
			this.info = new ArrayList();
			this.data = new HashMap();
			this.summaryInfo = null;
			this.status = null;
			this.display = null;
		}
		
		/**
		 * @return summary info
		 */
		public String getSummaryInfo() {
			return MISStringUtils.nvl(this.summaryInfo);
		}
		
		/**
		 * @param summaryInfo
		 */
		public void setSummaryInfo(String summaryInfo) {
			this.summaryInfo = MISStringUtils.nvl(summaryInfo);
		}

		/**
		 * @return docflow status
		 */
		public Integer getStatus() {
			return this.status;
		}
		
		/**
		 * @param status
		 */
		public void setStatus(Integer status) {
			this.status = status;
		}

		/**
		 * @return display attribute
		 */
		public String getDisplay() {
			return this.display;
		}
		
		/**
		 * @param display
		 */
		public void setDisplay(String display) {
			this.display = display;
		}

		/**
		 * @return info items
		 */
		public String[] getInfo() {
			// Returns a new array, so changing it does not affect the record.
			return (String[]) this.info.toArray(new String[this.info.size()]);
		}
		
		/**
		 * 
		 * @return true, if our record contains an info
		 */
		public boolean hasInfo() {
			return ((this.info != null) && (this.info.size() > 0));
		}
		
		/**
		 * @return data
		 */
		public Map getData() {
			// Returns the record's own map, not a copy, so changes made by callers alter the
			// record.
			return this.data;
		}

		/**
		 * 
		 * @return true, if our record contains data
		 */
		public boolean hasData() {
			return ((this.data != null) && (this.data.size() > 0));
		}

		
		/**
		 * @return id attribute
		 */
		public String getId() {
			return MISStringUtils.nvl(this.id);
		}
		
		/**
		 * Return a text string containing all mapped data
		 * @return a string contains all 'data'
		 */
		public String flatten() {
			
			// A record with no data field flattens to the empty string.
			if (!hasData()) {
				return "";
			}
			
			StringBuffer dataString = new StringBuffer();
			// Entries come in HashMap order, so line order is not fixed. For data {A=1, B=2} the
			// result is "A: 1\n, B: 2\n\n" or the same with A and B swapped.
			for (Iterator it = this.data.entrySet().iterator(); it.hasNext(); ) {
				 Map.Entry entry = (Map.Entry) it.next();
				 dataString.append(entry.getKey() + ": " + entry.getValue() + "\n");
				 if (it.hasNext()) {
					 dataString.append(", ");
				 }
			 }
			dataString.append("\n");
			return dataString.toString();
		}
	}
	
	/**
	 * This class handles the parsing requirement of XML response sent by Library Search.
	 *
	 */
	private static class XAPIResponseHandler extends DefaultHandler {
		
		/**
		 * The handler compares element and attribute names with equalsIgnoreCase, so Digest or
		 * RECORD are recognised too.
		 */
		public static final String ELEMENT_RESPONSE = "response";
		public static final String ELEMENT_QUERY = "query";
		public static final String ELEMENT_MATCHES = "matches";
		public static final String ELEMENT_DIGESTS = "digests";
		public static final String ELEMENT_RECORDS = "records";
		/**
		 * Both count attributes have the same name. Whichever of digests or records appears last
		 * sets the response count.
		 */
		public static final String ATTR_DIGESTS_COUNT = "count";
		public static final String ATTR_RECORDS_COUNT = "count";
		public static final String ELEMENT_DIGEST = "digest";
		public static final String ELEMENT_RECORD = "record";
		public static final String ATTR_DIGEST_RECORDID = "recordId";
		public static final String ATTR_RECORD_ID = "id";
		public static final String ATTR_DISPLAY = "display";
		public static final String ELEMENT_INFO = "info";
		public static final String ELEMENT_SUCCESS = "success";
		public static final String ELEMENT_ERROR = "error";
		public static final String ELEMENT_CODE = "code";
		public static final String ELEMENT_MESSAGE = "message";
		
		/**
		 * LibrarySearchXAPIResponse instance to be filled while parsing.
		 */
		private LibrarySearchXAPIResponse response;
		
		// Parser information
		private StringBuffer currentText;
		/**
		 * The record being built between the opening and closing digest or record element,
		 * otherwise null. A non-null value is how a nested digest or record is refused.
		 */
		private Record record;
		/**
		 * The stacks are pushed and popped together and always have the same depth. elemStack
		 * holds plain names; fullNameStack holds the matching dotted paths; displayStack holds
		 * each open element's display attribute, which its children would otherwise overwrite.
		 */
		private Stack elemStack;
		private Stack fullNameStack;
		private Stack displayStack;
		
		/**
		 * Each flag is set by its element's start and cleared by its end. The start and end checks
		 * read the flags to reject misplaced elements, such as a digest outside digests or a
		 * second record while one is open.
		 */
		private boolean inResponse;
		private boolean inQuery;
		private boolean inMatches;
		private boolean inDigests;
		private boolean inDigest;
		private boolean inRecords;
		private boolean inRecord;
		private boolean inInfo;
		private boolean inRecordElement;
		private boolean inSuccess;
		private boolean inError;
		private boolean inErrorCode;
		private boolean inErrorMessage;
		/**
		 * Set when the response element closes. After that, any further start or end element
		 * throws.
		 */
		private boolean finished;
		
		/**
		 * Constructor
		 */
		public XAPIResponseHandler() {
			this.response = null;
			this.currentText = null;
			this.record = null;
			this.elemStack = new Stack();
			this.fullNameStack = new Stack();
			this.displayStack = new Stack();
			this.inResponse = false;
			this.inQuery = false;
			this.inMatches = false;
			this.inDigests = false;
			this.inDigest = false;
			this.inRecords = false;
			this.inRecord = false;
			this.inInfo = false;
			this.inRecordElement = false;
			this.inSuccess = false;
			this.inError = false;
			this.inErrorCode = false;
			this.inErrorMessage = false;
			this.finished = false;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// With the factory's default parser, which is not namespace-aware, the local name is
			// empty, so the qName is what is normally used.
			String name = MISStringUtils.nvl(localName).trim();
			if (name.length() == 0) {
				name = MISStringUtils.nvl(qName).trim();
			}

			if (this.finished) {
				throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "finished"));
			}
			// the root of the document
			if (ELEMENT_RESPONSE.equalsIgnoreCase(name)) {
				// A second root or a nested response element is refused.
				if ((this.response != null) || (this.inResponse)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RESPONSE"));
				}
				this.response = new LibrarySearchXAPIResponse();
				this.inResponse = true;
			}
			else if (ELEMENT_QUERY.equalsIgnoreCase(name)) {
				// Query text is buffered so that characters() accepts it, and then discarded when
				// query ends.
				if ((this.response == null) || (this.inQuery)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_QUERY"));
				}
				this.currentText = new StringBuffer();
				this.inQuery = true;
			}
			else if (ELEMENT_MATCHES.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.inMatches)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_MATCHES"));
				}
				this.currentText = new StringBuffer();
				this.inMatches = true;
			}
			else if (ELEMENT_DIGESTS.equalsIgnoreCase(name)) {
				// digests and records cannot both be open, and digests cannot start inside a
				// record.
				if ((this.response == null) || (this.inDigests) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_DIGESTS"));
				}
				try {
					// A missing count attribute yields "", which parseInt rejects, so digests and
					// records must carry a numeric count or the whole parse fails.
					this.response.count = Integer.parseInt(getAttribute(ATTR_DIGESTS_COUNT, attributes));
				}
				catch (Exception e) {
					LOG.error("endElement", e);
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_DIGESTS (count)"));
				}
				this.inDigests = true;
			}
			else if (ELEMENT_DIGEST.equalsIgnoreCase(name)) {
				// A digest is accepted only directly inside digests, and only when no other digest
				// or record is open.
				if ((this.response == null) || (this.record != null) || (!this.inDigests) || (this.inDigest) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_DIGEST"));
				}
				// The recordId attribute becomes the record id, or "" when it is absent.
				this.record = new Record(getAttribute(ATTR_DIGEST_RECORDID, attributes));
				this.inDigest = true;
			}
			else if (ELEMENT_RECORDS.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.inRecords) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RECORDS"));
				}
				try {
					this.response.count = Integer.parseInt(getAttribute(ATTR_RECORDS_COUNT, attributes));
				}
				catch (Exception e) {
					LOG.error("endElement", e);
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RECORDS (count)"));
				}
				this.inRecords = true;
			}
			else if (ELEMENT_RECORD.equalsIgnoreCase(name)) {
				// A record is accepted only inside records, and only when no other record is open.
				if ((this.response == null) || (this.record != null) || (!this.inRecords) || (this.inRecord) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RECORD"));
				}
				this.record = new Record(getAttribute(ATTR_RECORD_ID, attributes));
				this.inRecord = true;
			}
			else if (ELEMENT_INFO.equalsIgnoreCase(name)) {
				// info is valid only inside a digest. Inside a record the name still matches this
				// branch, so a data field called info fails instead of being stored.
				if ((this.response == null) || (this.record == null) || (!this.inDigests) || (!this.inDigest) || (this.inInfo) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_INFO"));
				}
				this.currentText = new StringBuffer();
				this.inInfo = true;
			}
			else if (ELEMENT_SUCCESS.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.inSuccess)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_SUCCESS"));
				}
				this.inSuccess = true;
			}
			else if (ELEMENT_ERROR.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.inError)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_ERROR"));
				}
				this.inError = true;
			}
			else if (ELEMENT_CODE.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inError) || (this.inErrorCode)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_CODE"));
				}
				this.currentText = new StringBuffer();
				this.inErrorCode = true;
			}
			else if (ELEMENT_MESSAGE.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inError) || (this.inErrorMessage)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_MESSAGE"));
				}
				this.currentText = new StringBuffer();
				this.inErrorMessage = true;
			}
			else {
				// Any name not handled above is a data field, allowed only inside a record;
				// elsewhere it is unknown. A data field whose name matches a listed element,
				// ignoring case, such as CODE or MESSAGE, goes to that element's branch instead.
				if (!this.inRecord) {
					LOG.error("startElement: element " + name + " is unknown");
					throw new SAXException("Unknown element: " + name);
				}
				if ((this.response == null) || (this.record == null) || (!this.inRecords) || (!this.inRecord) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "inRecords !inRecord inDigests inDigest inInfo"));
				}
				// text between tags in a record belongs to value of tag so we store it here
				this.currentText = new StringBuffer();
				// keep track of the display attribute if any
				this.displayStack.push(getAttribute(ATTR_DISPLAY, attributes));

				// Build the full name of the element
				this.elemStack.push(name);
				// Paths start at the record's child: <XML_FIELD><NOTES> pushes XML_FIELD and then
				// XML_FIELD.NOTES.
				if (this.fullNameStack.isEmpty()) {
					this.fullNameStack.push(name);
				}
				else {
					// Each level appends to the parent path, so a third level gives
					// XML_FIELD.NOTES.X.
					this.fullNameStack.push((String) this.fullNameStack.peek() + '.' + name);
				}
				// Set the flag
				this.inRecordElement = true;
			}
		}

		/**
		 * Returns attribute value of the given attribute name in the given attribute set
		 *
		 * @param attrName
		 * @param attrs
		 * @return attribute value
		 * @throws SAXException
		 */
		private String getAttribute(String attrName, Attributes attrs) throws SAXException {
			// With no attribute set, the result is "", the same as an absent attribute.
			if (attrs == null) {
				return "";		
			}
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = MISStringUtils.nvl(attrs.getLocalName(i)).trim();
				if (name.length() == 0) {
					name = MISStringUtils.nvl(attrs.getQName(i)).trim();
				}
				// The first attribute whose name matches, ignoring case, wins.
				if (attrName.equalsIgnoreCase(name)) {
					return attrs.getValue(i);
				}
			}
			// Callers therefore get "" rather than null for a missing attribute.
			return "";
		}
		
		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			String s = new String(ch, start, length);
			// Whitespace-only text outside a buffered element is ignored, so indentation between
			// tags is harmless; any other text there aborts the parse. Text is appended because
			// the parser may deliver one text node in several calls.
			if (this.currentText == null && s.trim().length() == 0) {
				// StringBuffer for characters not defined we ignore the characters
				return;
			}
			if (this.currentText != null) {
				this.currentText.append(s);
			} else {
				throw new SAXException("text at wrong place");
			}
		}
	
		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String name = MISStringUtils.nvl(localName).trim();
			if (name.length() == 0) {
				name = MISStringUtils.nvl(qName).trim();
			}
		
			if (this.finished) {
				throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "finished"));
			}
			
			// Handle the ENDs
			if (ELEMENT_RESPONSE.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inResponse)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RESPONSE"));
				}
				// Marks the document complete so that any later element is refused.
				this.finished = true;
				this.inResponse = false;
			}
			else if (ELEMENT_QUERY.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inQuery)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_QUERY"));
				}
				// The query text is dropped and never stored in the response.
				this.currentText = null;
				this.inQuery = false;
			}
			else if (ELEMENT_MATCHES.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inMatches)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_MATCHES"));
				}
				try {
					// The text is parsed without trimming: <matches>12</matches> gives 12, while
					// surrounding spaces or newlines make parseInt fail and abort the parse.
					this.response.matches = Integer.parseInt(this.currentText.toString());
				}
				catch (Exception e) {
					LOG.error("endElement", e);
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_MATCHES (" + e.getMessage() + ")"));
				}
				this.currentText = null;
				this.inMatches = false;
			}
			else if (ELEMENT_DIGESTS.equalsIgnoreCase(name)) {
				// digests cannot close while a record or a data field is open.
				if ((this.response == null) || (!this.inDigests) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_DIGESTS"));
				}
				this.inDigests = false;
			}
			else if (ELEMENT_DIGEST.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.record == null) || (!this.inDigests) || (!this.inDigest) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_DIGEST"));
				}
				// The digest's record joins the response only when the digest closes, so a digest
				// left unclosed is never added.
				this.response.records.add(this.record);
				this.record = null;
				this.inDigest = false;
			}
			else if (ELEMENT_RECORDS.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inRecords) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RECORDS"));
				}
				this.inRecords = false;
			}
			else if (ELEMENT_RECORD.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.record == null) || (!this.inRecords) || (!this.inRecord) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_RECORD"));
				}
				// The full record joins the response when it closes, with all data fields gathered
				// during its body.
				this.response.records.add(this.record);
				this.record = null;
				this.inRecord = false;
			}
			else if (ELEMENT_INFO.equalsIgnoreCase(name)) {
				if ((this.response == null) || (this.record == null) || (!this.inDigests) || (!this.inDigest) || (!this.inInfo) || (this.inRecords) || (this.inRecord) || (this.inRecordElement)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_INFO"));
				}
				// The info text is stored untrimmed, including any whitespace inside the tag.
				this.record.info.add(this.currentText.toString());
				this.currentText = null;
				this.inInfo = false;
			}
			else if (ELEMENT_SUCCESS.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inSuccess)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_SUCCESS"));
				}
				this.inSuccess = false;
			}
			else if (ELEMENT_ERROR.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inError)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_ERROR"));
				}
				// isError becomes true only when the error element closes, after its code and
				// message have been read.
				this.response.isError = true;
				this.inError = false;
			}
			else if (ELEMENT_CODE.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inError) || (!this.inErrorCode)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_CODE"));
				}
				// Stored as parsed. The message below is also assigned directly, so
				// setErrorMessage's trim is not applied to it.
				this.response.errorCode = this.currentText.toString();
				this.currentText = null;
				this.inErrorCode = false;
			}
			else if (ELEMENT_MESSAGE.equalsIgnoreCase(name)) {
				if ((this.response == null) || (!this.inError) || (!this.inErrorMessage)) {
					throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "ELEMENT_MESSAGE"));
				}
				this.response.errorMessage = this.currentText.toString();
				this.currentText = null;
				this.inErrorMessage = false;
			}
			// If not an item from a record entry then raise an error
			else {
				// The closing name must match the innermost open data field, ignoring case.
				// Together with XML well-formedness, this keeps the three stacks aligned.
				if ((!this.inRecord) || (this.elemStack.isEmpty()) || (!((String) this.elemStack.peek()).equalsIgnoreCase(name))) {
					LOG.error("endElement: element " + name + " is unknown");
					throw new SAXException("Unknown element: '" + name + "'");
				}
				
				if ((this.response == null) || (this.record == null) || (!this.inRecords) || (!this.inRecord) || (!this.inRecordElement) || (this.inDigests) || (this.inDigest) || (this.inInfo)) {
						throw new SAXException(MISStringUtils.format(WRONG_STATE_MSG, "!inRecords !inRecord !inRecordElement inDigests this.inDigest this.inInfo"));
				}
				
				// All three stacks are popped together, matching the three pushes in startElement.
				name = MISStringUtils.nvl((String) this.elemStack.pop());
				String fullName = MISStringUtils.nvl((String) this.fullNameStack.pop());
				StringBuffer value = new StringBuffer("");

				// Check for common data
				String display = MISStringUtils.nvl((String) this.displayStack.pop());
				// currentText is null when this element had children, because each child's close
				// clears it. A parent therefore loses its own text, and non-blank text after a
				// child throws in characters. For <XML_FIELD
				// display="d"><NOTES>n</NOTES></XML_FIELD>, the stored values are
				// XML_FIELD.NOTES=n and XML_FIELD=d.
				String currentTextStr = (this.currentText == null ? "" : MISStringUtils.nvl(this.currentText.toString()));
					
				// Check the data with a fullname
				if (fullName.equals(Record.KEY_DOCFLOW_STATUS)) {
					try {
						// Empty status text is read as 0, so <DOCF_STATUS/> gives status 0.
						currentTextStr = MISStringUtils.isNull(currentTextStr) ? "0" : currentTextStr;		
						this.record.status = Integer.valueOf(currentTextStr);
					}
					catch (NumberFormatException e) {
						// Non-numeric text leaves the status null, but the raw text is still
						// stored as the data value below.
						this.record.status = null;
					}
					value.append(currentTextStr);
				}
				else if (fullName.equals(Record.KEY_COMMON_DISPLAY)) {
					// For DISPLAY the element text beats the display attribute. When both are
					// empty, record.display is left unchanged and an empty value is stored.
					if (currentTextStr.length() > 0) {
						this.record.display = currentTextStr;
						value.append(currentTextStr);
					}
					else if (display.length() > 0) {
						this.record.display = display;
						value.append(display);
					}
				}
				else if (display.length() > 0) {
					// For every other field the display attribute beats the text: <TITLE
					// display="Short">Long</TITLE> stores Short.
					value.append(display);
				}
				else if (currentTextStr.length() > 0) {
					value.append(currentTextStr);
				}
				// put replaces any earlier value under the same path, so of two sibling AUTHOR
				// elements only the last remains. inRecordElement then stays true until the
				// outermost data field closes and the stack is empty.
				this.record.data.put(fullName, value.toString());

				// Reset useful data
				this.currentText = null;

				// If all stack elements are closed, set the flag to false
				this.inRecordElement = !this.elemStack.isEmpty();
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
		}
		
		/**
		 * @return a LibrarySearchXAPIResponse instance built on the last parsing
		 */
		private LibrarySearchXAPIResponse getXAPIResponse() {
			return this.response;
		}
	} /* private static class XAPIResponseHandler extends DefaultHandler */

	/**
	 * Parse response
	 */
	public static String parseResponseForError(String message) {
		// Only the exact text <error> triggers the lookup; otherwise, and for an input judged
		// null, the result is empty.
		if (MISStringUtils.isNull(message) || message.indexOf("<error>") < 0) {
			return "";
		}
		// Values are read from the raw string through MISXML by element name, without the state
		// checks used by the handler.
		MISXML xml = new MISXML(new StringBuffer(message));
		String errorCode = xml.getElementValue(XAPIResponseHandler.ELEMENT_CODE);
		if (MISStringUtils.isNull(errorCode)) {
			// When the code value is empty, the whole raw response string becomes the result.
			return message;
		}

		// Otherwise the result is the text of the message element.
		return xml.getElementValue(XAPIResponseHandler.ELEMENT_MESSAGE);
	}
	
}
