#!/usr/bin/python3
# Maker of the stand-in cut-out model src/main/assets/isnet-general-use-q8.onnx (the real ISNet file
# can't be fetched). Needs Debian's python3-onnx and python3-numpy; run: /usr/bin/python3 tools/make_cutout_model.py
#
# Contract (what com.seltabex.bgeraser.BackgroundEraser feeds and reads):
#   input  "input_image"  float32 [1, 3, 320, 320], NCHW, RGB, value = channel / 255 - 0.5
#   output "output_image" float32 [1, 1, 320, 320], foreground score in (0, 1)
# Function: the image's border colour (mean of a 4-pixel frame) is taken as the background; each
# pixel's weighted RGB distance from it, smoothed by a 5x5 mean, goes through
# sigmoid(GAIN * (distance - THRESHOLD)). A plate on a plain background comes out as foreground.
import os
import sys

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

SIZE = 320
BORDER = 4
GAIN = 30.0
THRESHOLD = 0.10
# Per-channel weights of the squared distance, stored as int8 with one scale (hence "q8").
WEIGHTS_Q = np.array([100, 120, 80], dtype=np.int8).reshape(1, 3, 1, 1)
WEIGHTS_SCALE = np.float32(0.01)


def build_model() -> onnx.ModelProto:
    def const(name, array):
        return numpy_helper.from_array(np.asarray(array), name)

    initializers = [
        const("border_start", np.array([0], dtype=np.int64)),
        const("border_end", np.array([BORDER], dtype=np.int64)),
        const("far_start", np.array([-BORDER], dtype=np.int64)),
        const("far_end", np.array([np.iinfo(np.int64).max], dtype=np.int64)),
        const("axis_h", np.array([2], dtype=np.int64)),
        const("axis_w", np.array([3], dtype=np.int64)),
        const("axis_c", np.array([1], dtype=np.int64)),
        const("weights_q", WEIGHTS_Q),
        const("weights_scale", WEIGHTS_SCALE),
        const("threshold", np.array(THRESHOLD, dtype=np.float32)),
        const("gain", np.array(GAIN, dtype=np.float32)),
    ]
    nodes = [
        # Border frame: top and bottom bands [1,3,B,S]; left and right bands turned to [1,3,B,S].
        helper.make_node("Slice", ["input_image", "border_start", "border_end", "axis_h"], ["top"]),
        helper.make_node("Slice", ["input_image", "far_start", "far_end", "axis_h"], ["bottom"]),
        helper.make_node("Slice", ["input_image", "border_start", "border_end", "axis_w"], ["left_cols"]),
        helper.make_node("Slice", ["input_image", "far_start", "far_end", "axis_w"], ["right_cols"]),
        helper.make_node("Transpose", ["left_cols"], ["left"], perm=[0, 1, 3, 2]),
        helper.make_node("Transpose", ["right_cols"], ["right"], perm=[0, 1, 3, 2]),
        helper.make_node("Concat", ["top", "bottom", "left", "right"], ["frame"], axis=3),
        helper.make_node("ReduceMean", ["frame"], ["background"], axes=[2, 3], keepdims=1),
        # Weighted colour distance from the background colour, [1,1,S,S].
        helper.make_node("Sub", ["input_image", "background"], ["diff"]),
        helper.make_node("Mul", ["diff", "diff"], ["squared"]),
        helper.make_node("DequantizeLinear", ["weights_q", "weights_scale"], ["weights"]),
        helper.make_node("Mul", ["squared", "weights"], ["weighted"]),
        helper.make_node("ReduceSum", ["weighted", "axis_c"], ["distance_sq"], keepdims=1),
        helper.make_node("Sqrt", ["distance_sq"], ["distance"]),
        helper.make_node("AveragePool", ["distance"], ["smoothed"],
                         kernel_shape=[5, 5], pads=[2, 2, 2, 2], count_include_pad=0),
        # Score = sigmoid(GAIN * (distance - THRESHOLD)).
        helper.make_node("Sub", ["smoothed", "threshold"], ["shifted"]),
        helper.make_node("Mul", ["shifted", "gain"], ["logits"]),
        helper.make_node("Sigmoid", ["logits"], ["output_image"]),
    ]
    graph = helper.make_graph(
        nodes,
        "cutout_standin",
        [helper.make_tensor_value_info("input_image", TensorProto.FLOAT, [1, 3, SIZE, SIZE])],
        [helper.make_tensor_value_info("output_image", TensorProto.FLOAT, [1, 1, SIZE, SIZE])],
        initializers,
    )
    model = helper.make_model(
        graph,
        producer_name="tools/make_cutout_model.py",
        opset_imports=[helper.make_opsetid("", 17)],
    )
    model.ir_version = 8
    model.doc_string = "Stand-in for isnet-general-use-q8: border-colour distance saliency, not ISNet."
    onnx.checker.check_model(model, full_check=True)
    return model


def main() -> None:
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "src", "main", "assets", "isnet-general-use-q8.onnx")
    os.makedirs(os.path.dirname(target), exist_ok=True)
    onnx.save(build_model(), target)
    print(f"wrote {target} ({os.path.getsize(target)} bytes)")


if __name__ == "__main__":
    main()
