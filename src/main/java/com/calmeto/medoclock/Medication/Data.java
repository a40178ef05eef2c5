/*
 * Serves a fixed, alphabetised table of medication names as titled sections for prefix lookup.
 * getAllData stores the prefix in the static staticPrefix and calls getOneSection once per wanted
 * index. getOneSection reads that shared field, so getAllData, or an assignment to staticPrefix,
 * must come first. An empty prefix yields all 24 sections, each title paired with its full row. A
 * non-empty prefix yields one section, titled with its upper-cased first letter, holding copies of
 * the names in that letter's row that start with the prefix.
 */
package com.calmeto.medoclock.Medication;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data {
    public final static String TAG = Data.class.getSimpleName();
	
	/**
	 * The 24 section letters, matching the rows of composerss position for position; Q and Y have
	 * neither a title nor a row.
	 */
	public static  String[] titles ={ "A", "B","C","D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "R", "S", "T", "U", "V", "W", "X", "Z"};

	/**
	 * Last prefix passed to getAllData, shared by all callers. It is null until then, and
	 * getOneSection calls length() on it.
	 */
	public static  String staticPrefix;

	/**
	 * Row i holds the names for titles[i], in alphabetical order.
	 */
	public static Composer[][] composerss = new Composer[][]{

	{new Composer("Abilify"), new Composer("Accutane"), new Composer("Aciphex"), new Composer("Actos"), new Composer("Adderall"),
		new Composer("Advair Diskus"), new Composer("Aldactone"), new Composer("Allegra"), new Composer("Ambien"),  
		new Composer("Amoxicillin"), new Composer("Antivert"),new Composer("Aricept"), new Composer("Astelin"),
		new Composer("Atenolol"), new Composer("Ativan"), new Composer("Augmentin"), 
		new Composer("Avandia"), new Composer("Avapro"), new Composer("Avelox"), new Composer("Avodart")},

			{new Composer("Bactrim"),new Composer("Benadryl"),new Composer("Benicar"),new Composer("Bentyl"),new Composer("Biaxin"),
				new Composer("Boniva"),new Composer("Botox"),new Composer("Buspar"),new Composer("Byetta") }, 
				
				{new Composer("Caduet"), new Composer("Cardura"), new Composer("Catapres"), new Composer("Celebrex"), new Composer("Celexa"), new Composer("Chantix"),
					new Composer("Cialis"), new Composer("Cipro"), new Composer("Claritin"), new Composer("Clindamycin"), new Composer("Clomid"), new Composer("Codeine Sulfate"),
					new Composer("Concerta"), new Composer("Coreg"), new Composer("Coumadin"), new Composer("Covera-HS"), new Composer("Cozaar"), new Composer("Crestor"),
					new Composer("Cymbalta")},
					
			{new Composer("Darvocet-N"), new Composer("Decadron"), new Composer("Deltasone"), new Composer("Depakote"), new Composer("Desyrel"), new Composer("Diflucan"), 
					new Composer("Dilantin"), new Composer("Dilaudid"), new Composer("Diovan"), new Composer("Dolophine"), new Composer("Doryx"), new Composer("Duragesic"), new Composer("Dyazide")},
					
			{new Composer("Effexor"), new Composer("Effexor XR"),new Composer("Elavil"), new Composer("Enbrel"), new Composer("Eskalith"), new Composer("Estring")},
			
			{new Composer("Fastin"), new Composer("Fioricet"), new Composer("Flagyl"), new Composer("Flexeril"), new Composer("Flomax"), new Composer("Fosamax")},
			
			{new Composer("Gardasil"), new Composer("Geodon"), new Composer("Glucophage"), new Composer("Glucotrol")},
			
			{new Composer("Humulin N")},
			
			{new Composer("Ibuprofen"), new Composer("Inderal"), new Composer("Indocin")},
			
			{new Composer("Januvia")},

			{new Composer("Kariva"), new Composer("Keflex"), new Composer("Keppra"), new Composer("Klonopin")},
			
			{new Composer("Lamictal"), new Composer("Lanoxin"), new Composer("Lantus"), new Composer("Lasix"), new Composer("Levaquin"), new Composer("Levitra"), new Composer("Levothroid"),
					new Composer("Levoxyl"), new Composer("Lexapro"), new Composer("Lipitor"), new Composer("Lodine"), new Composer("Lopressor"), new Composer("Lortab 2.5"),
					new Composer("Lotrel"), new Composer("Lovaza"), new Composer("Lumigan"), new Composer("Lunesta"), new Composer("Lupron"), new Composer("Lyrica")},
			
			{new Composer("Macrobid"), new Composer("Medrol"), new Composer("Mevacor"), new Composer("MiraLAX"), new Composer("Mirapex"), new Composer("Mirena"), new Composer("Mobic"), 
					new Composer("MS-Contin")},
			
			{new Composer("Naprosyn"), new Composer("Neurontin"), new Composer("Nexium"), new Composer("Nitrostat"), new Composer("Norco"), new Composer("Norvasc"),
					new Composer("Nuvaring"), new Composer("Nystatin")},
			
			{new Composer("Oxycontin")},
			
			{new Composer("Paxil"), new Composer("Penicillin VK"), new Composer("Percocet"), new Composer("Phenergan"), new Composer("Plan B"), new Composer("Pravachol"),
					new Composer("Premarin"), new Composer("Prempro"), new Composer("Prevacid"), new Composer("Prilosec"), new Composer("Prinivil"), new Composer("Prometrium"),
					new Composer("Protonix"), new Composer("Proventil"), new Composer("Provera"), new Composer("Provigil"), new Composer("Prozac"), new Composer("Pulmicort Respules")},
			
			{new Composer("Reglan"), new Composer("Relafen"), new Composer("Remeron"), new Composer("Remicade"), new Composer("Rhinocort Aqua"), new Composer("Risperdal"),
					new Composer("Ritalin"), new Composer("Robaxin"), new Composer("Roxicodone")},
			
			{new Composer("Septra"), new Composer("Seroquel"), new Composer("Sinemet"), new Composer("Singulair"), new Composer("Skelaxin"), new Composer("Soma"),
					new Composer("Spiriva"), new Composer("Strattera"), new Composer("Suboxone"), new Composer("Sumycin"), new Composer("Synthroid")},
			
			{new Composer("Tamiflu"), new Composer("Tegretol"), new Composer("Topamax"), new Composer("Toprol XL"), new Composer("Treximet"), new Composer("Triamcinolone Cream"),
					new Composer("Tricor"), new Composer("Trileptal"), new Composer("Tussionex"), new Composer("Tylenol"), new Composer("Tylenol-Codeine")},
			
			{new Composer("Ultracet"), new Composer("Ultram")},
			
			{new Composer("Valium"), new Composer("Valtrex"), new Composer("Vancomycin"), new Composer("Vasotec"), new Composer("Viagra"), new Composer("Vicodin"), new Composer("Vistaril"),
					new Composer("Voltaren"), new Composer("Vytorin"), new Composer("Vyvanse")},
					
			{new Composer("Wellbutrin")},
			
			{new Composer("Xanax"), new Composer("Xenical"),new Composer("Xyzal")},
			
			{new Composer("Zanaflex"), new Composer("Zantac"), new Composer("Zetia"), new Composer("Zithromax"), new Composer("Zocor"), new Composer("Zoloft"), new Composer("Zovirax"),
					new Composer("Zyban"), new Composer("Zyprexa"), new Composer("Zyrtec")}};
	
	public static List<Pair<String, List<Composer>>> getAllData(String prefix)
	{
		// The prefix is stored before the loop because getOneSection takes no prefix argument.
		staticPrefix = prefix;
		Log.v("staticprefix",staticPrefix);
		// max sets how many sections come back: 24 for an empty prefix, otherwise 1. That keeps
		// index at 0, the only valid position in titlesNew.
		int max=1;
		if(staticPrefix.length()==0)
			max=24;
		List<Pair<String,List<Composer>>> res = new ArrayList<Pair<String,List<Composer>>>();
		for(int i=0; i< max ; i++)
			res.add(getOneSection(i));
		return res;
	}

	public static Pair<String, List<Composer>> getOneSection(int index)
	{
		char firstLetter;
		// Defaults to "a" for an empty prefix, which only steers the filtering below. The
		// empty-prefix result is taken straight from titles and composerss.
		String firstLetterString="a";
		if(staticPrefix.length()!=0)
		{
			firstLetter = Character.toUpperCase(staticPrefix.charAt(0));
			firstLetterString  = String.format("%c", firstLetter);
		}

		// One-entry title array, so with a non-empty prefix only index 0 is valid.
		String[] titlesNew= new String[]{firstLetterString};

		// Linear search for the row whose title equals the letter. If none matches, as for "q",
		// compIndex stays 0 and the A row is filtered, which leaves no names since none of them
		// start with that letter.
		int compIndex = 0;
		for(int i=0; i<24; i++)
		{
			String str=titles[i];
			if(str.equalsIgnoreCase(firstLetterString))
				compIndex=i;
		}
		// The filtered path copies each match into a new Composer, while the empty-prefix path
		// returns a list backed by the shared array itself.
		List<Composer> newComposers = Arrays.asList(composerss[compIndex]);
		List<Composer> realComposers = new ArrayList<Composer>();
		
		// regionMatches is false when a name is shorter than the prefix, and an empty prefix lets
		// every name pass. For example, prefix "ce" picks the C row and keeps only names that
		// begin with "ce".
		for(int i=0; i<newComposers.size(); i++)
		{
			// Like the section lookup, the match ignores case, so "ab" and "Ab" both yield "Abilify".
			if(newComposers.get(i).name.regionMatches(true, 0, staticPrefix, 0, staticPrefix.length()))
				realComposers.add(new Composer(newComposers.get(i).name));
		}
		


		// With a non-empty prefix the pair is the first letter plus the filtered copies, so "ce"
		// gives title "C". With an empty prefix it is titles[index] plus the whole row at index,
		// and the filtering above is ignored.
		return (staticPrefix.length()!=0) ? new Pair<String, List<Composer>>(titlesNew[index], realComposers) : new Pair<String, List<Composer>>(titles[index], Arrays.asList(composerss[index]));
	}
}
