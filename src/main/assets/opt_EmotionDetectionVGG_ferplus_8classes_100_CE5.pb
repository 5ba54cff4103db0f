# Weights for the TensorFlowInferenceInterface stand-in in stubs/ (plain text).
# This is NOT a trained model and NOT a TensorFlow graph: it keeps only the file name the app
# loads. The stand-in takes the mean of the fed 64x64 grey face over each cell of
# a 2x2 grid (top-left, top-right, bottom-left, bottom-right), computes for every class
# bias + sum(weight * cell mean) and answers the softmax of those 8 numbers.
input input 64 64
grid 2 2
output output 8
# bias  TL  TR  BL  BR
3   0  0  0  0     # neutral: mid grey all over
0   1  1  1  1     # happiness: bright all over
0   4  4 -4 -4     # surprise: bright top, dark bottom
4  -1 -1 -1 -1     # sadness: dark all over
0  -4 -4  4  4     # anger: dark top, bright bottom
0   4 -4  4 -4     # disgust: bright left, dark right
0  -4  4 -4  4     # fear: dark left, bright right
0   4 -4 -4  4     # contempt: bright top-left and bottom-right
