/*
 * Categories of save file; a pin records one as its SaveType.
 */
package jalviRex.Typen;

public enum SaveFileType { None, System, Configuration, Initialize, Data, LanguageText }
