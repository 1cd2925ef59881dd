package SearchEngine;

/**
	Marker interface for the search engine.
*/
public interface SearchEngine_2  {

}//endof interface SearchEngine_2
