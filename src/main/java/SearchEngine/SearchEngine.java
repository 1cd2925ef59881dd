package SearchEngine;

/**
	Marker interface for the search engine.
*/
public interface SearchEngine  {

}//endof interface SearchEngine
