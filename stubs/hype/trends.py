"""Stand-in for the scripts of the HYPE trend toolkit, which no registry serves.

Reads FOLDER/EXPORT_ADES.txt ('|'-separated, a header line) and writes
FOLDER/script/tendances_EXPORT_ADES.txt (tab-separated, a header line, a row per station and
parameter) with Sen's slope, the linear regression, Pettitt's mean-change test and the Darken
slope inversion. Time is in years since 1970-01-01, so an intercept is the value at that date.
An absent value is written NA, never an empty cell.
"""
import math
import os
import sys
from datetime import datetime
from statistics import mean, median

COLUMNS = ["CODE_BSS", "LIBELLE_PARAMETRE",
           "Pente de Sen - test de Mann-Kendall (unite/an)", "Ordonnee a l'origine - test de Mann-Kendall",
           "Pente - regression lineaire (unite/an)", "Ordonnee a l'origine - regression lineaire",
           "Date rupture - test de changement de moyenne",
           "Moyenne - troncon pre-rupture", "Moyenne - troncon post-rupture",
           "Date rupture - test d'inversion de pente de Darken",
           "Pente de Sen - troncon pre-rupture (unite/an)", "Ordonnee a l'origine - troncon pre-rupture",
           "Pente de Sen - troncon post-rupture (unite/an)", "Ordonnee a l'origine - troncon post-rupture"]
EPOCH = datetime(1970, 1, 1)
YEAR_SECONDS = 365.25 * 86400


def sen(samples):
    """Sen's slope (median of the pairwise slopes) and its intercept."""
    slopes = [(yj - yi) / (tj - ti) for i, (_, ti, yi) in enumerate(samples)
              for (_, tj, yj) in samples[i + 1:] if tj != ti]
    slope = median(slopes)
    return slope, median(s[2] for s in samples) - slope * median(s[1] for s in samples)


def regression(samples):
    t_mean, y_mean = mean(s[1] for s in samples), mean(s[2] for s in samples)
    slope = sum((t - t_mean) * (y - y_mean) for _, t, y in samples) / sum((t - t_mean) ** 2 for _, t, _ in samples)
    return slope, y_mean - slope * t_mean


def pettitt(samples):
    """Date of the first sample after a significant change of mean, and the means on each side."""
    n, values = len(samples), [s[2] for s in samples]
    sign = lambda v: (v > 0) - (v < 0)
    statistics = [sum(sign(values[i] - values[j]) for i in range(k + 1) for j in range(k + 1, n))
                  for k in range(n - 1)]
    k = max(range(n - 1), key=lambda index: abs(statistics[index]))
    p_value = 2 * math.exp(-6 * statistics[k] ** 2 / (n ** 3 + n ** 2))
    if p_value >= 0.05:
        return ["NA"] * 3
    return [date_text(samples[k + 1]), mean(values[:k + 1]), mean(values[k + 1:])]


def darken(samples):
    """The split whose Sen slopes have opposite signs and differ most."""
    best, cells = None, ["NA"] * 5
    for k in range(3, len(samples) - 2):
        before, after = sen(samples[:k]), sen(samples[k:])
        if before[0] * after[0] < 0 and (best is None or abs(before[0] - after[0]) > best):
            best = abs(before[0] - after[0])
            cells = [date_text(samples[k]), before[0], before[1], after[0], after[1]]
    return cells


def date_text(sample):
    return sample[0].strftime("%Y-%m-%d")


def main(folder):
    with open(os.path.join(folder, "EXPORT_ADES.txt"), encoding="utf-8") as source:
        lines = source.read().splitlines()
    header = lines[0].split("|")
    column = {name: header.index(name) for name in
              ["BSS_CODE", "PARAMETER_CODE", "NAME_PARAMETER", "SAMPLE_DATE", "ANALYSIS_RESULT"]}
    groups = {}
    for line in lines[1:]:
        cells = line.split("|")
        date = datetime.strptime(cells[column["SAMPLE_DATE"]], "%d/%m/%Y %H:%M:%S")
        group = groups.setdefault((cells[column["BSS_CODE"]], cells[column["PARAMETER_CODE"]]),
                                  {"name": cells[column["NAME_PARAMETER"]], "samples": []})
        group["samples"].append((date, (date - EPOCH).total_seconds() / YEAR_SECONDS,
                                 float(cells[column["ANALYSIS_RESULT"]])))
    rows = ["\t".join(COLUMNS)]
    for (code, _), group in groups.items():
        samples = sorted(group["samples"])
        cells = ["NA"] * 12
        if len(samples) >= 3:
            cells = [*sen(samples), *regression(samples), *pettitt(samples), *darken(samples)]
        rows.append("\t".join(str(cell) for cell in [code, group["name"] or "NA", *cells]))
    os.makedirs(os.path.join(folder, "script"), exist_ok=True)
    with open(os.path.join(folder, "script", "tendances_EXPORT_ADES.txt"), "w", encoding="utf-8") as target:
        target.write("\n".join(rows) + "\n")


if __name__ == "__main__":
    main(sys.argv[1])
